/*
 * Fakes the device's libc.so so CpuId can be driven to a chosen architecture. write and clear act
 * on the same two paths under Environment.getRootDirectory().
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes libc.so headers under the Android root that surefire points at target/android-root.
 */
final class Libc {

    /** Writes dir/libc.so ("lib" or "lib64") as an ELF header naming the machine, little endian. */
    static void write(String dir, int machine) throws IOException {
        File libDir = new File(Environment.getRootDirectory(), dir);
        libDir.mkdirs();
        // Twenty bytes reach the two-byte e_machine field at offsets 18-19 of an ELF header; every
        // other byte, magic included, stays zero. For example, 183 writes 0xB7 then 0x00.
        byte[] header = new byte[20];
        header[18] = (byte) machine;
        header[19] = (byte) (machine >> 8);
        try (FileOutputStream out = new FileOutputStream(new File(libDir, "libc.so"))) {
            out.write(header);
        }
    }

    static void clear() {
        new File(Environment.getRootDirectory(), "lib/libc.so").delete();
        new File(Environment.getRootDirectory(), "lib64/libc.so").delete();
    }
}
