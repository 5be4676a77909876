/*
 * Checks isQSD8x60OrLater on packed ARM id words, the auxiliary-vector lookup getAuxvValue, and
 * CpuIdHelper.isLowProfileHardware with and without an ARM libc.so written by Libc.
 */
package tv.danmaku.videoplayer.core.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import tv.danmaku.videoplayer.core.android.utils.CpuId.ArmCpuId;
import tv.danmaku.videoplayer.core.android.utils.CpuId.GenericCpuId;

@RunWith(RobolectricTestRunner.class)
public class CpuCapabilitiesTest {

    @After
    public void tearDown() {
        Libc.clear();
    }

    @Test
    public void qsd8x60OrLaterNeedsQualcommAndTwoCores() {
        int cores = GenericCpuId.getCoreCount();
        assertTrue(cores > 0);
        // The expectation follows the core count: Qualcomm's 0x510F02D0 (implementer 0x51) counts
        // only with at least two cores. ARM-implemented 0x413FC090 never counts.
        assertEquals(cores >= 2, ArmCpuId.isQSD8x60OrLater(0x510F02D0));
        assertFalse(ArmCpuId.isQSD8x60OrLater(0x413FC090));
    }

    @Test
    public void auxvIsReadInTheProcessWordSize() {
        // The test JVM is a 64-bit process; every Linux CPU it runs on has some AT_HWCAP bit set.
        assertTrue(GenericCpuId.getAuxvValue(GenericCpuId.AT_HWCAP) != 0);
    }

    @Test
    public void onlyAnArmCoreBeforeArmv7OrWithoutNeonIsLowProfile() throws Exception {
        Libc.clear();
        // With no libc.so, getMyCpuId yields no ArmCpuId, so the helper returns false.
        assertFalse(CpuIdHelper.isLowProfileHardware());

        ShadowBuild.setSupported64BitAbis(new String[0]);
        Libc.write("lib", 40);
        ArmCpuId cpuId = (ArmCpuId) CpuId.getMyCpuId();
        assertEquals(cpuId.getArchitecture() != 15 || !ArmCpuId.hasNEON(),
                CpuIdHelper.isLowProfileHardware());
    }
}
