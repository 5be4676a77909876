/*
 * Names the chip vendor from a prefix of the Hardware value in /proc/cpuinfo. All the work runs
 * under the SocId class lock, so concurrent first callers read the file only once.
 */
package tv.danmaku.videoplayer.core.android.utils;

import bl.ExceptionLogger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Locale;

public class SocId {

    public enum VENDOR {
        Unknown,
        Hisilicon,
        MediaTek
    }

    /**
     * Null until the first call. Every path then sets it and nothing resets it, so even an Unknown
     * from a failed read sticks.
     */
    private static VENDOR sVendor;

    /**
     * Vendor named by the Hardware line of /proc/cpuinfo, read once and cached.
     */
    public static VENDOR getMySocVendor() {
        synchronized (SocId.class) {
            if (sVendor != null) {
                return sVendor;
            }
            String hardware = "";
            try (BufferedReader br = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/cpuinfo"), Charset.defaultCharset()))) {
                String line = null;
                while ((line = br.readLine()) != null) {
                    int i = line.indexOf(':');
                    // Takes the first Hardware line that has a colon, e.g. "Hardware : MT6765"
                    // gives "mt6765" and so MediaTek. Locale.US keeps the lowercasing independent
                    // of the default locale.
                    if (line.startsWith("Hardware") && i >= 0) {
                        hardware = line.substring(i + 1).trim().toLowerCase(Locale.US);
                        break;
                    }
                }
            } catch (IOException ex) {
                ExceptionLogger.log(ex);
            }
            if (hardware.startsWith("mt")) {
                sVendor = VENDOR.MediaTek;
            } else if (hardware.startsWith("hi") || hardware.startsWith("k3") || hardware.startsWith("kirin")) {
                // Prefixes "hi", "k3" and "kirin", e.g. "kirin970", all count as Hisilicon.
                sVendor = VENDOR.Hisilicon;
            } else {
                sVendor = VENDOR.Unknown;
            }
            return sVendor;
        }
    }
}
