/*
 * Traces how getMyCpuArch reads the libc.so headers that Libc writes. The 64-bit ABI list picks
 * lib/ or lib64/; an Unknown result is recomputed on the next call, while a recognised one is kept
 * after the file changes.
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

import tv.danmaku.videoplayer.core.android.utils.CpuId.ARCH;

@RunWith(RobolectricTestRunner.class)
public class CpuArchTest {

    @After
    public void tearDown() {
        Libc.clear();
    }

    @Test
    public void architectureComesFromLibcAndIsCachedOnceRecognised() throws Exception {
        Libc.clear();
        assertEquals(ARCH.Unknown, CpuId.getMyCpuArch());

        // A 32-bit-only device reads lib/, whose machine type is none of the five.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        Libc.write("lib", 2);
        Libc.write("lib64", 183);
        assertEquals(ARCH.Unknown, CpuId.getMyCpuArch());

        // Listing a 64-bit ABI switches the read to lib64/, whose 183 now gives ARM64. This shows
        // the earlier Unknown was not cached.
        ShadowBuild.setSupported64BitAbis(new String[] {"arm64-v8a"});
        assertEquals(ARCH.ARM64, CpuId.getMyCpuArch());
        assertTrue(CpuId.ArmCpuId.hasArm64());
        assertFalse(CpuId.isX86());

        Libc.write("lib64", 62);
        assertEquals(ARCH.ARM64, CpuId.getMyCpuArch());
    }
}
