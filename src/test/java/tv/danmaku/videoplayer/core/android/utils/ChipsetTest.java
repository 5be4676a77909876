/*
 * Checks that CpuId.init sets isEMUI and isMediaTek from the decoder names in Robolectric's
 * MediaCodecList. initAndWait starts init and blocks until a task finishes on AsyncTask's thread
 * pool, so the flags are read only after that work has run.
 */
package tv.danmaku.videoplayer.core.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;

@RunWith(RobolectricTestRunner.class)
public class ChipsetTest {

    private static void initAndWait() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Completed count before init. The wait ends once it rises, i.e. after at least one more
        // pool task finishes, and it never ends if none does.
        long done = pool.getCompletedTaskCount();
        CpuId.init();
        while (pool.getCompletedTaskCount() == done) {
            Thread.sleep(10);
        }
    }

    private static MediaCodecInfo codec(String name) {
        // A codec with no capability is left out of the regular codec list.
        MediaFormat format = new MediaFormat();
        // The capabilities builder takes its MIME type from this format; the type plays no part in
        // the names tested.
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_RAW);
        return MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()).build();
    }

    @Test
    public void codecNamesTellEmuiAndMediaTek() throws Exception {
        // A generic software decoder name matches neither check, so both flags stay false.
        ShadowMediaCodecList.addCodec(codec("OMX.google.h264.decoder"));
        initAndWait();
        assertFalse(CpuId.isEMUI());
        assertFalse(CpuId.isMediaTek());

        // MediaCodecList reads the codecs once; reset lets it read the ones added now.
        ShadowMediaCodecList.reset();
        // After the re-read, the test expects an IMG MSVDX decoder to set isEMUI and an MTK
        // decoder to set isMediaTek.
        ShadowMediaCodecList.addCodec(codec("OMX.IMG.MSVDX.Decoder.AVC"));
        ShadowMediaCodecList.addCodec(codec("OMX.MTK.VIDEO.DECODER.AVC"));
        // init runs a second time, so the flags follow the current codec list rather than being
        // fixed by the first run.
        initAndWait();
        assertTrue(CpuId.isEMUI());
        assertTrue(CpuId.isMediaTek());
        // Neither an x86 nor an arm64 /proc/cpuinfo names a phone SoC in a Hardware line.
        assertEquals(SocId.VENDOR.Unknown, SocId.getMySocVendor());
    }
}
