/*
 * Identifies the device's CPU and codec vendor from files the kernel and system expose.
 * getMyCpuArch reads the ELF machine field of the system libc.so and caches the resulting ARCH.
 * getMyCpuId uses that ARCH to decide whether to pack /proc/cpuinfo fields into an int and wrap it
 * in ArmCpuId, whose getters unpack the same bit layout and map it to names and ID values. init
 * fills a codec-name list on a background thread, and isEMUI and isMediaTek match lowercase
 * substrings against it, or query MediaCodecList directly while it is still null, all under the
 * CpuId class lock. GenericCpuId adds a cached core count and maximum frequency from sysfs, plus
 * auxiliary-vector lookups used by the NEON check.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.MediaCodecList;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;

import bl.Abi;
import bl.ExceptionLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CpuId {

    private static final int EM_386 = 3; //3 Intel 80386

    private static final int EM_MIPS = 8; //8 MIPS I Architecture

    private static final int EM_ARM = 40; //40 ARM32 Architecture

    private static final int EM_X86_64 = 62; //62 AMD x86_64 Architecture

    private static final int EM_AARCH64 = 183; //183 ARM 64-bit Architecture (AARCH64)

    /**
     * Architectures getMyCpuArch can report; Unknown is both the starting value and the result
     * when the ELF machine code matches none of the EM_ constants.
     */
    public enum ARCH {
        Unknown,
        ARM,
        X86,
        MIPS,
        ARM64,
        X86_64
    }

    /**
     * ArmCpuId.toCpuId returns only Unknown, MSM_CPU_8X60, MSM_CPU_8960, MSM_CPU_8930,
     * MSM_CPU_8064 and MSM_CPU_8974 from this list.
     */
    public enum ID {
        Unknown,
        MSM_CPU_7X01,
        MSM_CPU_7X25,
        MSM_CPU_7X27,
        MSM_CPU_8X50,
        MSM_CPU_8X50A,
        MSM_CPU_7X30,
        MSM_CPU_8X55,
        MSM_CPU_8X60,
        MSM_CPU_8960,
        MSM_CPU_8960AB,
        MSM_CPU_7X27A,
        FSM_CPU_9XXX,
        MSM_CPU_7X25A,
        MSM_CPU_7X25AA,
        MSM_CPU_7X25AB,
        MSM_CPU_8064,
        MSM_CPU_8064AB,
        MSM_CPU_8064AA,
        MSM_CPU_8930,
        MSM_CPU_8930AA,
        MSM_CPU_8930AB,
        MSM_CPU_7X27AA,
        MSM_CPU_9615,
        MSM_CPU_8974,
        MSM_CPU_8974PRO_AA,
        MSM_CPU_8974PRO_AB,
        MSM_CPU_8974PRO_AC,
        MSM_CPU_8627,
        MSM_CPU_8625,
        MSM_CPU_9625,
        MSM_CPU_8092,
        MSM_CPU_8226,
        MSM_CPU_8610,
        MSM_CPU_8625Q,
        MSM_CPU_8084,
        MSM_CPU_KRYPTON,
        FSM_CPU_9900,
        MSM_CPU_SAMARIUM,
    }

    /**
     * Cached result of getMyCpuArch, guarded by the CpuId class lock; it stays Unknown, and so is
     * worked out again on every call, until a known machine code is read.
     */
    private static ARCH sArch = ARCH.Unknown;

    /**
     * Codec names gathered by init in MediaCodecList order; null until init's task has run on API
     * 16 or later. Read and written only under the CpuId class lock.
     */
    private static List<String> sCodecNameList;

    /**
     * Per-key answers of isMediaCodecListContains, keyed by the lowercase substring searched for.
     */
    private static HashMap<String, Boolean> sCodecNameKeyMap;

    /**
     * Reports the architecture of the system's libc rather than of this process, so a 32-bit
     * process can still get ARM64 when Abi.supports64Bit is true and lib64/libc.so is readable.
     */
    public static ARCH getMyCpuArch() {
        synchronized (CpuId.class) {
            if (sArch != ARCH.Unknown) {
                return sArch;
            }
            boolean supportnative64 = Abi.supports64Bit();
            File f = null;
            if (supportnative64) {
                // lib64 is tried first only when Abi.supports64Bit is true; otherwise, or when
                // that file cannot be read, lib/libc.so under the system root is used.
                File lib_dir = new File(Environment.getRootDirectory(),"lib64");
                File libc_file = new File(lib_dir,"libc.so");
                if (libc_file.canRead()){
                    f = libc_file;
                }
            }
            if (f == null) {
                f = new File(new File(Environment.getRootDirectory(),"lib"),"libc.so");
            }
            boolean f_canRead = f.canRead();
            // 0 matches no EM_ constant, so an unreadable file or a failed read leaves sArch
            // Unknown.
            int machine=0;
            if (f_canRead) {
                RandomAccessFile raf = null;
                try {
                    // e_machine field of the ELF header, little endian
                    raf = new RandomAccessFile(f, "r");
                    // Offset 18 skips the 16-byte e_ident and the 2-byte e_type of the ELF header.
                    raf.seek(18);
                    byte[] bytes = new byte[2];
                    raf.readFully(bytes);
                    // The 0xFF masks stop sign extension: bytes {0xB7, 0x00} read as -73 and 0 but
                    // combine to 183, which is EM_AARCH64.
                    machine = (bytes[1] & 0xFF) << 8| (bytes[0] & 0xFF);
                } catch (FileNotFoundException fnfe) {
                    ExceptionLogger.log(fnfe);
                } catch (IOException ioe) {
                    ExceptionLogger.log(ioe);
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException ioe) {
                            ExceptionLogger.log(ioe);
                        }
                    }
                }
            }
            if (machine == EM_386) {
                sArch = ARCH.X86;
            } else if (machine == EM_MIPS) {
                sArch = ARCH.MIPS;
            } else if (machine == EM_ARM) {
                sArch = ARCH.ARM;
            } else if (machine == EM_X86_64) {
                sArch = ARCH.X86_64;
            } else if (machine == EM_AARCH64) {
                sArch = ARCH.ARM64;
            }
            return sArch;
        }
    }

    /**
     * Returns an ArmCpuId only for 32-bit ARM; for ARM64, x86, x86_64, MIPS and Unknown it returns
     * null, so callers must check.
     */
    public static GenericCpuId getMyCpuId() {
        ARCH arch = getMyCpuArch();
        switch (arch) {
            case ARM:
                return new ArmCpuId(getMyCpuIdArm());
            default:
                return null;

        }
    }

    /**
     * Packs the /proc/cpuinfo identification fields into one int with the layout ArmCpuId's
     * getters take apart: implementer in bits 24-31, variant 20-23, architecture 16-19, part 4-15,
     * revision 0-3. For implementer 0x41, variant 0, architecture 7, part 0xc07 and revision 5 the
     * result is 0x4107c075.
     */
    public static int getMyCpuIdArm() {
        FileInputStream fis = null;
        BufferedReader br = null;
        // -1 marks a field not yet seen; a later line with the same prefix overwrites an earlier
        // one, so when cpuinfo lists several cores the last one's values are used.
        int implementer = -1;
        int variant = -1;
        int architecture = -1;
        int part = -1;
        int revision = -1;
        try {
            fis = new FileInputStream("/proc/cpuinfo");
            br = new BufferedReader(new InputStreamReader(fis, Charset.defaultCharset()));
            String line = null;
            while ((line = br.readLine()) != null) {
                if (line.startsWith("CPU implementer")) {
                    // Implementer, variant and part are parsed as hex; architecture and revision
                    // as decimal.
                    implementer = parse(line, 16);
                } else if (line.startsWith("CPU variant")) {
                    variant = parse(line, 16);
                } else if (line.startsWith("CPU architecture")) {
                    architecture = parse(line, 10);
                } else if (line.startsWith("CPU part")) {
                    part = parse(line, 16);
                } else if (line.startsWith("CPU revision")) {
                    revision = parse(line, 10);
                }
            }
        } catch (IOException ex) {
            ExceptionLogger.log(ex);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ioe) {
                    ExceptionLogger.log(ioe);
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {
                    ExceptionLogger.log(ioe);
                }
            }
        }
        // Architecture is not part of this check; if it stays -1, the 0xF mask below stores 15 in
        // its field.
        if (implementer == -1 || variant == -1 || part == -1 || revision == -1) {
            return -1;
        }
        // An implementer of 0x80 or more sets the sign bit and gives a negative id; getImplementer
        // recovers it with an unsigned shift.
        return (implementer << 24) | (variant << 20) | ((architecture & 0xF) << 16) | (part << 4) | revision;
    }

    /**
     * Returns the number after the first ':' of a cpuinfo line, or -1 when there is no colon or
     * the text does not parse. In hex mode a string containing 'x' loses its first two characters,
     * so "0x41" becomes "41" and yields 65; "5" in decimal yields 5.
     */
    private static int parse(String str, int radix) {
        int i = str.indexOf(':');
        if (i >= 0) {
            String num = str.substring(i + 1).trim();
            if (radix == 16 && num.indexOf("x") != -1) {
                num = num.substring(2);
            }
            try {
                return Integer.parseInt(num, radix);
            } catch (NumberFormatException e) {
                ExceptionLogger.log(e);
            }
        }
        return -1;
    }

    /**
     * Only schedules the work and returns at once; until the task has run, isEMUI and isMediaTek
     * query MediaCodecList themselves.
     */
    public static void init() {
        // Runs on the shared AsyncTask pool. sCodecNameList is filled under the CpuId lock, which
        // isMediaCodecListContains also holds, so isEMUI and isMediaTek never see it partly filled.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Below API 16 no list is built, matching isEMUI and isMediaTek, which ask SocId
                // on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    synchronized (CpuId.class) {
                        // An existing list is appended to, not replaced.
                        if (sCodecNameList == null) {
                            sCodecNameList = new ArrayList<String>();
                        }
                        int count = MediaCodecList.getCodecCount();
                        for (int i = 0; i < count; i++) {
                            String codecName = MediaCodecList.getCodecInfoAt(i).getName();
                            sCodecNameList.add(codecName);
                        }
                    }
                }
                // Runs after the lock is released, on the same pool thread.
                SocId.getMySocVendor();
            }
        });

    }

    /**
     * On API 16 and later the answer comes only from codec names containing "omx.k3." or
     * "omx.img."; earlier versions compare SocId's vendor with SocId.VENDOR.Hisilicon.
     */
    public static boolean isEMUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return isMediaCodecListContains("omx.k3.") || isMediaCodecListContains("omx.img.");
        } else {
            SocId.VENDOR vendor = SocId.getMySocVendor();
            if (vendor == SocId.VENDOR.Hisilicon) {
                return true;
            }
        }
        return false;
    }

    /**
     * Static synchronized, so it holds the same CpuId class lock as init's task and getMyCpuArch.
     * Names are lowercased with Locale.US before matching, so codecKey must be lowercase to ever
     * match. Hits are cached on both paths, misses only on the direct MediaCodecList path; while
     * sCodecNameList is set, a miss scans the list again on each call.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static synchronized boolean isMediaCodecListContains(String codecKey) {
        if (sCodecNameKeyMap == null) {
            sCodecNameKeyMap = new HashMap<>();
        }
        if (sCodecNameKeyMap.containsKey(codecKey)) {
            // The stored Boolean is unboxed here; a null entry would read as false.
            return sCodecNameKeyMap.get(codecKey) == null ? false : sCodecNameKeyMap.get(codecKey);
        }
        if (sCodecNameList != null) {
            for (String codecName : sCodecNameList) {
                if (codecName != null && codecName.toLowerCase(Locale.US).contains(codecKey)) {
                    sCodecNameKeyMap.put(codecKey, true);
                    return true;
                }
            }
            return false;
        }
        // Reached only while init has not built the list, so the platform codec list is queried
        // directly.
        int count = MediaCodecList.getCodecCount();
        for (int i = 0; i < count; i++) {
            String codecName = MediaCodecList.getCodecInfoAt(i).getName();
            if (codecName != null && codecName.toLowerCase(Locale.US).contains(codecKey)) {
                sCodecNameKeyMap.put(codecKey, true);
                return true;
            }
        }
        sCodecNameKeyMap.put(codecKey, false);
        return false;
    }

    /**
     * Same pattern as isEMUI: codec names containing ".mtk." on API 16 and later,
     * SocId.VENDOR.MediaTek below it.
     */
    public static boolean isMediaTek() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return isMediaCodecListContains(".mtk.");
        }
        SocId.VENDOR vendor = SocId.getMySocVendor();
        if (vendor == SocId.VENDOR.MediaTek) {
            return true;
        }
        return false;
    }

    /**
     * True for both 32- and 64-bit x86, as judged from libc's ELF header by getMyCpuArch.
     */
    public static boolean isX86() {
        ARCH arch = getMyCpuArch();
        return ARCH.X86 == arch || ARCH.X86_64 == arch;

    }

    /**
     * Holds device-wide facts as static caches guarded by the GenericCpuId class lock; subclasses
     * add only toCpuId.
     */
    public abstract static class GenericCpuId {
        /**
         * Auxiliary-vector type codes passed to getAuxvValue.
         */
        public static final int AT_HWCAP = 16;
        public static final int AT_BASE_PLATFORM = 24;
        public static final int AT_HWCAP2 = 26;

        /**
         * -1 means not yet known; each is cached only once a positive value is found, so a failed
         * read is retried on the next call.
         */
        private static long sMaxFreq = -1;
        private static int sCoreCount = -1;

        /**
         * Derives the count from the last index in /sys/devices/system/cpu/present: "0-7" keeps
         * "7" and gives 8, while a single "0" gives 1. Text after the dash that is not one number,
         * such as "0-3,5", fails to parse and leaves -1.
         */
        public static int getCoreCount() {
            synchronized (GenericCpuId.class) {
                if (sCoreCount > 0) {
                    return sCoreCount;
                }
                // At most 32 bytes are taken, in a single read call.
                byte[] buffer = new byte[32];
                int bytes_read = -1;
                RandomAccessFile fp = null;
                try {
                    fp = new RandomAccessFile("/sys/devices/system/cpu/present", "r");
                    bytes_read = fp.read(buffer);
                    if (bytes_read > 0) {
                        String str = new String(buffer, 0, bytes_read, Charset.defaultCharset()).trim();
                        int pos = str.indexOf("-");
                        if (pos != -1) {
                            str = str.substring(pos + 1);
                        }
                        try {
                            sCoreCount = Integer.parseInt(str) + 1;
                        } catch (NumberFormatException e) {
                            ExceptionLogger.log(e);
                        }
                    }
                } catch (IOException ex) {
                    ExceptionLogger.log(ex);
                } finally {
                    if (fp != null) {
                        try {
                            fp.close();
                        } catch (IOException e) {
                            ExceptionLogger.log(e);
                        }
                    }
                }
                return sCoreCount;
            }
        }

        /**
         * Highest cpuinfo_max_freq value over all present cores, read once and cached.
         */
        public static long getMaxFreq() {
            // Returns -1 when no file yields a positive number; the value is in whatever unit the
            // sysfs file holds.
            synchronized (GenericCpuId.class) {
                if (sMaxFreq > 0) {
                    return sMaxFreq;
                }
                // Probes cpu0, cpu1 and so on, and stops at the first index whose cpuinfo_max_freq
                // file does not exist, so a gap in the numbering ends the scan.
                int cpuid = 0;
                while (true) {
                    File cpupath = new File("/sys/devices/system/cpu/cpu" + cpuid + "/cpufreq/cpuinfo_max_freq");
                    if (!cpupath.exists()) {
                        break;
                    }
                    byte[] buffer = new byte[32];
                    int bytes_read = -1;
                    RandomAccessFile fp = null;
                    try {
                        fp = new RandomAccessFile(cpupath, "r");
                        bytes_read = fp.read(buffer);
                        if (bytes_read > 0) {
                            String str = new String(buffer, 0, bytes_read, Charset.defaultCharset()).trim();
                            try {
                                // A non-numeric file is logged and skipped, and the scan moves on
                                // to the next index.
                                int tmp = Integer.parseInt(str);
                                if (tmp > sMaxFreq) {
                                    sMaxFreq = tmp;
                                }
                            } catch (NumberFormatException e) {
                                ExceptionLogger.log(e);
                            }
                        }
                    } catch (IOException ex) {
                        ExceptionLogger.log(ex);
                    } finally {
                        if (fp != null) {
                            try {
                                fp.close();
                            } catch (IOException e) {
                                ExceptionLogger.log(e);
                            }
                        }
                    }
                    ++cpuid;
                }
                return sMaxFreq;
            }
        }

        /**
         * ArmCpuId overrides this to map its packed id to an ID value.
         */
        abstract ID toCpuId();

        /**
         * Word size follows the process: Process.is64Bit on API 23 and later, otherwise whether
         * the os.arch property contains "64". A wrong choice would misalign every record read.
         */
        public static int getAuxvValue(int ac_type) {
            boolean is64Bit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Process.is64Bit()
                    : System.getProperty("os.arch", "").contains("64");
            byte[] bytes = new byte[is64Bit ? 16 : 8];
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            // auxv words are in the machine's own byte order, hence nativeOrder.
            buffer.order(ByteOrder.nativeOrder());
            RandomAccessFile fp = null;
            try {
                fp = new RandomAccessFile("/proc/self/auxv", "r");
                // Each record is a type and then a value, both native-order words: 8 bytes each in
                // a 64-bit process, 4 in a 32-bit one. The value after the first matching type is
                // returned, cut to an int. The result is 0 when no record matches or the file
                // cannot be read.
                while (fp.read(bytes) >= bytes.length) {
                    // clear resets the position to 0, so each record is decoded from the start of
                    // bytes; the loop ends on a short read or at end of file.
                    buffer.clear();
                    if (ac_type == (is64Bit ? buffer.getLong() : buffer.getInt())) {
                        return is64Bit ? (int) buffer.getLong() : buffer.getInt();
                    }
                }
            } catch (IOException e) {
                ExceptionLogger.log(e);
            } finally {
                if (fp != null) {
                    try {
                        fp.close();
                    } catch (IOException e) {
                        ExceptionLogger.log(e);
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Wraps one packed id from getMyCpuIdArm; the static getters decode any such int, and the
     * instance forms apply them to mId.
     */
    @SuppressLint("UseSparseArrays")
    public static class ArmCpuId extends GenericCpuId {
        /**
         * Bit 12 of the AT_HWCAP value, tested by hasNEON.
         */
        private static final int HWCAP_NEON = 1 << 12;

        public static final int MAINID_IMPLEMENTER_ARM = 0x41;
        public static final int MAINID_IMPLEMENTER_QUALCOMM = 0x51;
        public static final int MAINID_IMPLEMENTER_MARVELL = 0x56;
        public static final int MAINID_IMPLEMENTER_INTEL = 0x0069;

        public static final int MAINID_PART_ARM1136J_S = 0xb36;
        public static final int MAINID_PART_ARM1156T2_S = 0xb56;
        public static final int MAINID_PART_ARM1176JZ_S = 0xb76;
        public static final int MAINID_PART_CORTEX_A5 = 0xc05;
        public static final int MAINID_PART_CORTEX_A7 = 0xc07;
        public static final int MAINID_PART_CORTEX_A8 = 0xc08;
        public static final int MAINID_PART_CORTEX_A9 = 0xc09;
        public static final int MAINID_PART_CORTEX_A15 = 0xc0f;
        public static final int MAINID_PART_CORTEX_A53 = 0xd03;
        public static final int MAINID_PART_CORTEX_A57 = 0xd07;
        public static final int MAINID_PART_CORTEX_R4 = 0xc14;
        public static final int MAINID_PART_CORTEX_R5 = 0xc15;
        public static final int MAINID_PART_CORTEX_M0 = 0xc20;
        public static final int MAINID_PART_CORTEX_M1 = 0xc21;
        public static final int MAINID_PART_CORTEX_M3 = 0xc23;
        public static final int MAINID_PART_CORTEX_M4 = 0xc24;

        /**
         * Packed id as built by getMyCpuIdArm; it may be -1 when cpuinfo lacked a field, which
         * decodes to all-ones fields such as implementer 0xff.
         */
        protected int mId;
        /**
         * Lazily built result of toString.
         */
        protected String mIdStr;

        /**
         * Part-number name tables, filled once in the static block and read through partToString.
         */
        protected static Map<Integer, String> sArmPartName;
        protected static Map<Integer, String> sQualcommPartName;

        static {
            if (sArmPartName == null) {
                sArmPartName = new HashMap<>();
                sArmPartName.put(MAINID_PART_ARM1136J_S, "ARM1136J-S");
                sArmPartName.put(MAINID_PART_ARM1156T2_S, "ARM1156T2-S");
                sArmPartName.put(MAINID_PART_ARM1176JZ_S, "ARM1176JZ-S");
                sArmPartName.put(MAINID_PART_CORTEX_A5, "Cortex-A5");
                sArmPartName.put(MAINID_PART_CORTEX_A7, "Cortex-A7");
                sArmPartName.put(MAINID_PART_CORTEX_A8, "Cortex-A8");
                sArmPartName.put(MAINID_PART_CORTEX_A9, "Cortex-A9");
                sArmPartName.put(MAINID_PART_CORTEX_A15, "Cortex-A15");
                sArmPartName.put(MAINID_PART_CORTEX_A53, "Cortex-A53");
                sArmPartName.put(MAINID_PART_CORTEX_A57, "Cortex-A57");
                sArmPartName.put(MAINID_PART_CORTEX_R4, "Cortex-R4");
                sArmPartName.put(MAINID_PART_CORTEX_R5, "Cortex-R5");
                sArmPartName.put(MAINID_PART_CORTEX_M0, "Cortex-M0");
                sArmPartName.put(MAINID_PART_CORTEX_M1, "Cortex-M1");
                sArmPartName.put(MAINID_PART_CORTEX_M3, "Cortex-M3");
                sArmPartName.put(MAINID_PART_CORTEX_M4, "Cortex-M4");
            }
            if (sQualcommPartName == null) {
                sQualcommPartName = new HashMap<>();
                // Both part numbers map to the same name.
                sQualcommPartName.put(0x04d, "Krait");
                sQualcommPartName.put(0x06f, "Krait");
            }
        }

        /**
         * Names the architecture field; other values print in hex, so 8 gives "Unknown(8)" and 10
         * gives "Unknown(a)".
         */
        public static String architectureToString(int architecture) {
            switch (architecture) {
                case 7:
                    return "ARMv6";
                case 12:
                    return "ARMv6-M";
                case 15:
                    return "ARMv7";
                default:
                    StringBuilder sb = new StringBuilder();
                    sb.append("Unknown(");
                    sb.append(String.format("%x", architecture));
                    sb.append(")");
                    return sb.toString();
            }
        }

        public ArmCpuId(int id) {
            mId = id;
        }

        /**
         * These getters reverse getMyCpuIdArm's packing; for 0x4107c075 they give architecture 7,
         * implementer 0x41, part 0xc07, revision 5 and variant 0.
         */
        public static int getArchitecture(int c) {
            return (c & 0xf0000) >> 16;
        }

        public static int getImplementer(int c) {
            // The unsigned shift keeps the result in 0-255 even when the packed id is negative.
            return (c & 0xff000000) >>> 24;
        }

        public static int getPart(int c) {
            return (c & 0xfff0) >> 4;
        }

        public static int getRevision(int c) {
            return (c & 0xf) >> 0;
        }

        public static int getVariant(int c) {
            return (c & 0xf00000) >> 20;
        }

        /**
         * Reflects the system libc's architecture, not whether this process runs 64-bit.
         */
        public static boolean hasArm64() {
            return CpuId.getMyCpuArch() == ARCH.ARM64;
        }

        /**
         * Gives false when /proc/self/auxv cannot be read, since getAuxvValue then returns 0.
         */
        public static boolean hasNEON() {
            int HWCAP = getAuxvValue(AT_HWCAP);
            return (HWCAP & HWCAP_NEON) == HWCAP_NEON;
        }

        /**
         * An unlisted code is appended as a single character cast from the int, not as digits.
         */
        public static String implementerToString(int implementer) {
            switch (implementer) {
                case MAINID_IMPLEMENTER_ARM:
                    return "ARM";
                case MAINID_IMPLEMENTER_QUALCOMM:
                    return "Qualcomm";
                case MAINID_IMPLEMENTER_MARVELL:
                    return "Marvell";
                case MAINID_IMPLEMENTER_INTEL:
                    return "Intel";
                default:
                    StringBuilder sb = new StringBuilder();
                    sb.append("Unknown(");
                    sb.append((char) implementer);
                    sb.append(")");
                    return sb.toString();
            }
        }

        /**
         * Gives "?" both when the key is absent and when it maps to null.
         */
        public static String intToString(Map<Integer, String> map, int i) {
            return map.containsKey(i) ? (map.get(i) == null) ? "?" : map.get(i) : "?";
        }

        /**
         * Masking with 0xFC0 accepts parts 0x040 to 0x07f: 0x04d and 0x06f pass, while 0x5d0
         * becomes 0x5c0 and fails.
         */
        public static boolean isKrait(int id) {
            int implementer = getImplementer(id);
            int part = getPart(id);
            return (implementer == MAINID_IMPLEMENTER_QUALCOMM) &&
                    ((part & 0xFC0) == 0x40);
        }

        public static boolean isKraitV1(int id) {
            int implementer = getImplementer(id);
            int variant = getVariant(id);
            int part = getPart(id);
            int revision = getRevision(id);
            return (implementer == MAINID_IMPLEMENTER_QUALCOMM) && (variant == 0)
                    && (part == 0x4d) && (revision >= 0) && (revision <= 2);
        }

        /**
         * && binds tighter than ||, so each variant, part and revision triple is a separate
         * alternative, all behind the implementer test. Part 0x5d0 is accepted here even though
         * isKrait rejects it.
         */
        public static boolean isKraitV3(int id) {
            int implementer = getImplementer(id);
            int variant = getVariant(id);
            int part = getPart(id);
            int revision = getRevision(id);
            return implementer == MAINID_IMPLEMENTER_QUALCOMM
                    && (variant == 2 && part == 0x4d && revision == 0 || variant == 1 && part == 0x6f && revision >= 0 && revision <= 1
                    || variant == 0 && part == 0x5d0 && revision == 0);
        }

        /**
         * The version tests share no triple, so at most one of isKraitV1, isKraitV2 and isKraitV3
         * matches a given id; toString's plain isKrait check only labels the rest.
         */
        public static boolean isKraitV2(int id) {
            int implementer = getImplementer(id);
            int variant = getVariant(id);
            int part = getPart(id);
            int revision = getRevision(id);
            return implementer == MAINID_IMPLEMENTER_QUALCOMM
                    && (variant == 0 && part == 0x6f && revision >= 0 && revision <= 2 || variant == 1 && part == 0x4d && revision >= 0 && revision <= 4);
        }

        /**
         * Looks only at the implementer in the id and then at getCoreCount, so a failed core-count
         * read (-1) gives false.
         */
        public static boolean isQSD8x60OrLater(int id) {
            int implementer = getImplementer(id);
            return (implementer == MAINID_IMPLEMENTER_QUALCOMM) && getCoreCount() >= 2;
        }

        /**
         * The implementer only picks the table; any implementer other than
         * MAINID_IMPLEMENTER_QUALCOMM is looked up in sArmPartName.
         */
        public static String partToString(int implementer, int part) {
            if (implementer == MAINID_IMPLEMENTER_QUALCOMM) {
                return intToString(sQualcommPartName, part);
            } else {
                return intToString(sArmPartName, part);
            }
        }

        /**
         * Instance forms apply the static decoders to mId.
         */
        public int getArchitecture() {
            return getArchitecture(mId);
        }

        public int getImplementer() {
            return getImplementer(mId);
        }

        public int getPart() {
            return getPart(mId);
        }

        public int getRevision() {
            return getRevision(mId);
        }

        public int getVariant() {
            return getVariant(mId);
        }

        public boolean isKrait() {
            return isKrait(mId);
        }

        public boolean isKraitV1() {
            return isKraitV1(mId);
        }

        public boolean isKraitV2() {
            return isKraitV2(mId);
        }

        public boolean isKraitV3() {
            return isKraitV3(mId);
        }

        public boolean isQSD8x60OrLater() {
            return isQSD8x60OrLater(mId);
        }

        /**
         * Only MAINID_IMPLEMENTER_QUALCOMM ids are matched, tried in order against fixed variant,
         * part and revision values; anything else gives ID.Unknown. For variant 1, part 0x6f and
         * revision 0 the result is MSM_CPU_8974.
         */
        @Override
        public ID toCpuId() {
            int implementer = getImplementer(mId);
            int variant = getVariant(mId);
            int part = getPart(mId);
            int revision = getRevision(mId);
            if (implementer == MAINID_IMPLEMENTER_QUALCOMM) {
                if ((variant == 0x0) && (part == 0x2d)
                        && ((revision == 0x0) || (revision == 0x2) || (revision == 0x4))) {
                    return ID.MSM_CPU_8X60;
                } else if ((variant == 0) && (part == 0x4d) && (revision >= 0)
                        && (revision <= 2)) {
                    return ID.MSM_CPU_8960;
                } else if ((variant == 1) && (part == 0x4d) && (revision == 0)) {
                    return ID.MSM_CPU_8960;
                } else if ((variant == 0x2) && (part == 0x4d) && (revision == 0)) {
                    return ID.MSM_CPU_8960;
                } else if ((variant == 0x4) && (part == 0x4d) && (revision == 1)) {
                    // 8930
                    return ID.MSM_CPU_8930;
                } else if ((variant == 0x0) && (part == 0x6f) && (revision == 0)) {
                    // 8064
                    return ID.MSM_CPU_8064;
                } else if ((variant == 0x1) && (part == 0x6f) && (revision >= 0)
                        && (revision <= 1)) {
                    // 8974
                    return ID.MSM_CPU_8974;
                } else if ((variant == 0x2) && (part == 0x6f) && (revision == 0)) {
                    // 8974
                    return ID.MSM_CPU_8974;
                }
            }

            return ID.Unknown;
        }

        /**
         * Built once per instance and kept in mIdStr. An ARM id such as 0x4107c075 gives "ARM
         * Cortex-A7 r0p5"; a MAINID_IMPLEMENTER_QUALCOMM id gets a label from the isKrait checks,
         * V3 first; any other implementer gives just its name followed by a space.
         */
        @Override
        public String toString() {
            if (mIdStr == null) {
                int implementer = getImplementer(mId);
                int variant = getVariant(mId);
                int part = getPart(mId);
                int revision = getRevision(mId);
                StringBuffer sbuf = new StringBuffer();
                sbuf.append(implementerToString(implementer));
                sbuf.append(' ');
                if (implementer == MAINID_IMPLEMENTER_ARM) {
                    sbuf.append(partToString(implementer, part));
                    sbuf.append(' ');
                    sbuf.append('r');
                    sbuf.append(variant);
                    sbuf.append('p');
                    sbuf.append(revision);
                } else if (implementer == MAINID_IMPLEMENTER_QUALCOMM) {
                    if (isKraitV3()) {
                        sbuf.append("KraitV3");
                    } else if (isKraitV2()) {
                        sbuf.append("KraitV2");
                    } else if (isKraitV1()) {
                        sbuf.append("KraitV1");
                    } else if (isKrait()) {
                        sbuf.append("Krait");
                    } else {
                        sbuf.append("Unknown");
                    }
                }
                mIdStr = sbuf.toString();
            }
            return mIdStr;
        }
    }

    public static class X86CpuId {
    }

    public static class MipsCpuId {
    }
}
