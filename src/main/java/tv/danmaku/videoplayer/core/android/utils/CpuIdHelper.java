/*
 * Flags low-profile hardware from CpuId's ARM id by joining its architecture field with a NEON
 * check.
 */
package tv.danmaku.videoplayer.core.android.utils;

public class CpuIdHelper {

    /**
     * The tests name field value 15 (0xF) ARMv7; any other value, e.g. 7, makes the core
     * low-profile.
     */
    private static final int ARCHITECTURE_ARMV7 = 15;

    /**
     * An ARM core that is older than ARMv7 or has no NEON is low-profile hardware. Every other
     * architecture has no CPU id object and is not.
     */
    public static boolean isLowProfileHardware() {
        CpuId.GenericCpuId cpuId = CpuId.getMyCpuId();
        if (cpuId instanceof CpuId.ArmCpuId) {
            CpuId.ArmCpuId armCpuId = (CpuId.ArmCpuId) cpuId;
            return armCpuId.getArchitecture() != ARCHITECTURE_ARMV7 || !CpuId.ArmCpuId.hasNEON();
        }
        return false;
    }
}
