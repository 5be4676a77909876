/*
 * Checks how ArmCpuId decodes a packed ARM CPU id word into implementer, variant, architecture,
 * part and revision. It also checks the names toString builds from those fields and the Qualcomm
 * chip toCpuId maps them to. One test instead writes a fake libc.so through Libc to make
 * getMyCpuId detect ARM; tearDown deletes it for later tests.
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
import tv.danmaku.videoplayer.core.android.utils.CpuId.ID;

@RunWith(RobolectricTestRunner.class)
public class ArmCpuIdTest {

    @After
    public void tearDown() {
        Libc.clear();
    }

    @Test
    public void armArchitectureGivesAnArmCpuId() throws Exception {
        // An empty 64-bit ABI list makes CpuId read lib/libc.so, as CpuArchTest shows, so the 40
        // written there is what yields an ArmCpuId.
        ShadowBuild.setSupported64BitAbis(new String[0]);
        Libc.write("lib", 40);
        assertTrue(CpuId.getMyCpuId() instanceof ArmCpuId);
    }

    @Test
    public void qualcommKraitIdNamesItsGenerationAndChip() {
        // implementer 0x51, variant 1, ARMv7, part 0x06f, revision 0
        ArmCpuId krait = new ArmCpuId(0x511F06F0);
        // The word splits as bits 31-24 implementer, 23-20 variant, 19-16 architecture, 15-4 part
        // and 3-0 revision, so 0x511F06F0 gives 0x51, 1, 0xF, 0x06F and 0.
        assertEquals(0x51, krait.getImplementer());
        assertEquals(1, krait.getVariant());
        assertEquals(0x06f, krait.getPart());
        assertEquals(0, krait.getRevision());
        assertEquals("ARMv7", ArmCpuId.architectureToString(krait.getArchitecture()));
        assertEquals("Qualcomm KraitV3", krait.toString());
        assertEquals(ID.MSM_CPU_8974, krait.toCpuId());
        assertEquals("Krait", ArmCpuId.partToString(0x51, krait.getPart()));

        // Part 0x04D covers two generations: variant 0 revision 1 is KraitV1 on MSM_CPU_8960, and
        // variant 1 revision 4 is KraitV2.
        ArmCpuId kraitV1 = new ArmCpuId(0x510F04D1);
        assertEquals("Qualcomm KraitV1", kraitV1.toString());
        assertEquals(ID.MSM_CPU_8960, kraitV1.toCpuId());
        assertEquals("Qualcomm KraitV2", new ArmCpuId(0x511F04D4).toString());
        // Part 0x02D has no Krait name, so the generation prints as Unknown, yet toCpuId still
        // maps it to MSM_CPU_8X60.
        assertEquals("Qualcomm Unknown", new ArmCpuId(0x510F02D0).toString());
        assertEquals(ID.MSM_CPU_8X60, new ArmCpuId(0x510F02D0).toCpuId());
    }

    @Test
    public void armCortexIdNamesItsPartAndRevision() {
        // 0x413FC092 gives implementer 0x41, variant 3, part 0xC09 and revision 2, which toString
        // prints as Cortex-A9 r3p2.
        ArmCpuId cortex = new ArmCpuId(0x413FC092);
        assertEquals("ARM Cortex-A9 r3p2", cortex.toString());
        assertEquals(ID.Unknown, cortex.toCpuId());
        assertFalse(cortex.isKrait());
        // An unnamed ARM part, here 0xD0C, prints as "?" but keeps its r<variant>p<revision>
        // suffix.
        assertEquals("ARM ? r0p0", new ArmCpuId(0x410FD0C0).toString());
        // Field 7 names ARMv6 and 15 names ARMv7, so the field is not the version number. An
        // unlisted value prints its hex, e.g. Unknown(1f).
        assertEquals("ARMv6", ArmCpuId.architectureToString(7));
        assertEquals("Unknown(1f)", ArmCpuId.architectureToString(0x1f));
    }

    @Test
    public void otherImplementersAreNamedWithoutPart() {
        // 0xC0 sets the sign bit of the packed id.
        assertEquals("Unknown(\u00c0) ", new ArmCpuId(0xC00FC090).toString());
        assertEquals("Intel", ArmCpuId.implementerToString(0x69));
        assertEquals("Marvell", ArmCpuId.implementerToString(0x56));
    }
}
