/*
 * Checks the options IjkOptionsHelper.applyOptions gives the player by reading them back from the
 * log. The IjkMediaPlayer used here logs each option as "category name=value", where 1, 2 and 4
 * are its format, codec and player categories. Params holds fields the tests flip. config writes a
 * properties file that ConfigCenter and AbTestManager reread at every call, so settings can change
 * between two apply calls.
 */
package tv.danmaku.videoplayer.core.media.ijk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.videoplayer.core.media.resource.MediaSource;
import tv.danmaku.videoplayer.core.media.resource.PlayerConfig;
import tv.danmaku.videoplayer.core.videoview.IVideoParams;

/**
 * The Android root under target/ holds no libc.so here, so the device is not low-profile hardware.
 */
@RunWith(RobolectricTestRunner.class)
public class IjkOptionsHelperTest {

    private static class Params implements IVideoParams {
        final MediaSource mediaSource = new MediaSource();
        int skipLoopFilter = -1;
        boolean live;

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
            return skipLoopFilter;
        }

        @Override
        public boolean isLive() {
            return live;
        }
    }

    private static void config(String... lines) throws Exception {
        // Each call makes a fresh temp file and points bl.config at it, so a second config in one
        // test replaces the first.
        File file = File.createTempFile("player", ".properties");
        file.deleteOnExit();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        System.setProperty("bl.config", file.getPath());
    }

    /** Applies the options and returns each one set, as "category name=value". */
    private static List<String> apply(Params params) {
        // ShadowLog keeps every message since the test began. Without clearing, an earlier apply's
        // options would mix into this list.
        ShadowLog.clear();
        IjkOptionsHelper.applyOptions(new IjkMediaPlayer(), params, new PlayerConfig());
        List<String> options = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IjkMediaPlayer")) {
            options.add(item.msg);
        }
        return options;
    }

    @After
    public void tearDown() {
        // Unset after each test so the next one starts with empty properties and no A/B test hit.
        System.clearProperty("bl.config");
    }

    @Test
    public void skipLevelsFollowParams() {
        Params params = new Params();
        List<String> options = apply(params);
        // The default level -1 gives 0 for both skip options.
        assertTrue(options.contains("2 skip_loop_filter=0"));
        assertTrue(options.contains("2 skip_frame=0"));

        params.skipLoopFilter = 3;
        options = apply(params);
        // Level 3 gives 32 for the loop filter but 8 for skip_frame, so the two options do not
        // share one value.
        assertTrue(options.contains("2 skip_loop_filter=32"));
        assertTrue(options.contains("2 skip_frame=8"));
    }

    @Test
    public void userAgentFallsBackToSystemAgent() {
        Params params = new Params();
        params.mediaSource.mUserAgent = "TestAgent/1.0";
        assertTrue(apply(params).contains("1 user_agent=TestAgent/1.0"));

        params.mediaSource.mUserAgent = "";
        // An empty user agent counts as none and is replaced by SYSTEM_HTTP_UA.
        assertTrue(apply(params).contains("1 user_agent=" + IjkOptionsHelper.SYSTEM_HTTP_UA));
    }

    @Test
    public void onlyNonLivePlaybackGetsBuffers() {
        Params params = new Params();
        List<String> options = apply(params);
        assertTrue(options.contains("4 max-cache-time=15000"));
        assertTrue(options.contains("1 async-forwards-capacity=2097152"));
        assertFalse(options.contains("4 mediacodec-handle-resolution-change=1"));

        // Live playback drops the cache-time option and adds resolution-change handling.
        params.live = true;
        options = apply(params);
        assertTrue(options.contains("4 mediacodec-handle-resolution-change=1"));
        assertFalse(options.contains("4 max-cache-time=15000"));
    }

    @Test
    public void waterMarksComeFromTheAbTest() throws Exception {
        // The group's config is the JSON after the key. start-water-pts and start-water-timeout
        // pass through as the water mark and wait time, and count is passed verbatim, while this
        // auto value yields auto-water-mark=0.
        config("abtest.buffering_water_test={\"start-water-pts\":800,\"start-water-timeout\":300,"
                + "\"auto\":\"1,2\",\"count\":\"100,200,400\"}");
        List<String> options = apply(new Params());
        assertTrue(options.contains("4 play-buffer-water-mark=800"));
        assertTrue(options.contains("4 play-buffer-wait-time=300"));
        assertTrue(options.contains("4 auto-water-mark=0"));
        assertTrue(options.contains("4 buffering-water-mark-string=100,200,400"));

        // Properties splits at the first '=', so the group is still hit but its JSON is cut off.
        // The marks fall back to 500, 500 and auto 1, and the mark string comes from the plain
        // key.
        config("abtest.buffering_water_test={\"start-water-pts\":",
                "buffering-water-mark-string=300,600");
        options = apply(new Params());
        assertTrue(options.contains("4 play-buffer-water-mark=500"));
        assertTrue(options.contains("4 play-buffer-wait-time=500"));
        assertTrue(options.contains("4 auto-water-mark=1"));
        assertTrue(options.contains("4 buffering-water-mark-string=300,600"));
    }

    @Test
    public void configValuesDriveSettings() throws Exception {
        // Expects 15000 although "soon" is no number, so the bad value must fall back to the
        // default that onlyNonLivePlaybackGetsBuffers sees.
        config("framedrop_enable=0", "max-cache-time=soon", "dns_cache=0", "ijk_tcp_connect_timeout=5000");
        assertFalse(IjkOptionsHelper.framedropEnabled());
        assertEquals(15000, IjkOptionsHelper.getMaxCacheTime());
        assertEquals(5000, IjkOptionsHelper.getIjkTcpConnectTimeout());
        List<String> options = apply(new Params());
        assertFalse(options.contains("4 framedrop=1"));
        assertTrue(options.contains("1 connect_timeout=5000"));
        // With dns_cache=0, no dns_cache_timeout of any value may appear, hence the prefix check.
        // The option doubles as the failure message.
        for (String option : options) {
            assertFalse(option, option.startsWith("1 dns_cache_timeout="));
        }

        // With no file, every key takes its default: framedrop on and a DNS cache timeout of
        // 7200000.
        System.clearProperty("bl.config");
        assertTrue(IjkOptionsHelper.framedropEnabled());
        assertTrue(apply(new Params()).contains("1 dns_cache_timeout=7200000"));
    }
}
