/*
 * Runs a manual tour under Robolectric. It prints what CpuId reports about the host CPU, starts
 * CpuId.init and waits on AsyncTask's pool for its work, then prints the EMUI and MediaTek flags.
 * Last, it applies player options through IjkOptionsHelper. Nothing is asserted, so the output is
 * the result.
 */
package tv.danmaku.videoplayer.core;

import android.os.AsyncTask;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.videoplayer.core.android.utils.CpuId;
import tv.danmaku.videoplayer.core.media.ijk.IjkOptionsHelper;
import tv.danmaku.videoplayer.core.media.resource.MediaSource;
import tv.danmaku.videoplayer.core.media.resource.PlayerConfig;
import tv.danmaku.videoplayer.core.videoview.IVideoParams;

/**
 * Plays the library's caller under Robolectric: mvn -q test -Dtest=Example [-Dbl.config=FILE]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws InterruptedException {
        // Robolectric keeps android.util.Log messages in memory. Sending them to stdout prints the
        // "category name=value" line that IjkMediaPlayer logs for each option.
        ShadowLog.stream = System.out;
        System.out.println("CPU architecture: " + CpuId.getMyCpuArch());
        CpuId.GenericCpuId cpuId = CpuId.getMyCpuId();
        // Skipped when the id is not an ArmCpuId, null included, since only an ARM id maps to a
        // chip.
        if (cpuId instanceof CpuId.ArmCpuId) {
            System.out.println("ARM CPU: " + cpuId + ", chip: " + ((CpuId.ArmCpuId) cpuId).toCpuId());
        }
        System.out.println("Cores: " + CpuId.GenericCpuId.getCoreCount());

        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Snapshot taken before init, so the loop ends once at least one more pool task has
        // finished. If none ever does, it spins forever, polling every 10 ms.
        long done = pool.getCompletedTaskCount();
        CpuId.init();
        while (pool.getCompletedTaskCount() == done) {
            Thread.sleep(10);
        }
        // Read only after the wait, so the flags reflect init's work.
        System.out.println("EMUI: " + CpuId.isEMUI() + ", MediaTek: " + CpuId.isMediaTek());

        final MediaSource mediaSource = new MediaSource();
        mediaSource.mUserAgent = "ExamplePlayer/1.0";
        PlayerConfig playerConfig = new PlayerConfig();
        // Set true here, whereas IjkOptionsHelperTest always passes a fresh PlayerConfig.
        playerConfig.mUseIJKMediaCodec = true;
        IjkOptionsHelper.applyOptions(new IjkMediaPlayer(), new IVideoParams() {
            @Override
            public MediaSource getMediaSource() {
                return mediaSource;
            }

            @Override
            public boolean isEnableOpenSLES() {
                return false;
            }

            @Override
            public int isCodecSkipLoopFilter() {
                // Level 2. IjkOptionsHelperTest only shows -1 giving skip_loop_filter=0 and 3
                // giving 32, so the log shows what 2 gives.
                return 2;
            }

            @Override
            public boolean isLive() {
                return false;
            }
        }, playerConfig);
    }
}
