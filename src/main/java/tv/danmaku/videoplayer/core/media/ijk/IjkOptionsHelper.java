/*
 * Sets up an IjkMediaPlayer before playback by writing all of its player, codec and format options
 * in one pass of applyOptions. It draws on the video params, the player config, the CPU hardware
 * profile, one A/B test group and values read from ConfigCenter. The small getters wrap
 * getConfigInt or getConfigString, so a failing ConfigCenter falls back to the hard-coded default,
 * and each boolean flag is true only when its config value is exactly 1. The user agent is fixed
 * once at class load, and check_fastopen is the only field that changes after that.
 */
package tv.danmaku.videoplayer.core.media.ijk;

import android.os.Build;
import android.text.TextUtils;

import bl.AbTestGroup;
import bl.AbTestManager;
import bl.ConfigCenter;
import bl.ExceptionLogger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.videoplayer.core.android.utils.BuildHelper;
import tv.danmaku.videoplayer.core.android.utils.CpuIdHelper;
import tv.danmaku.videoplayer.core.media.resource.MediaSource;
import tv.danmaku.videoplayer.core.media.resource.PlayerConfig;
import tv.danmaku.videoplayer.core.videoview.IVideoParams;

/**
 * All members are static, so callers use the class without an instance.
 */
public class IjkOptionsHelper {

    /**
     * Assigned once in the static block and used as the user agent whenever the media source
     * supplies none.
     */
    public static final String SYSTEM_HTTP_UA;
    private static final String k_skip_frame = "skip_frame";
	private static final String k_mediacodec = "mediacodec";
	private static final String k_opensles = "opensles";
	private static final String fcc_yv12 = "fcc-yv12";
	private static final String fcc_rv32 = "fcc-rv32";
	private static final String fcc_rv16 = "fcc-rv16";
	private static final String k_overlay_format = "overlay-format";
	public static final String k_start_on_prepared = "start-on-prepared";
	public static final String k_video_extradata = "video-extradata";
	public static final String k_audio_extradata = "audio-extradata";
	public static final String k_ijkmeta_delay_init = "ijkmeta-delay-init";
	public static final String k_async_init_decoder = "async-init-decoder";
	private static final String k_icy = "icy";
	private static final String k_user_agent = "user_agent";
	private static final String k_timeout = "timeout";
	private static final String k_connect_timeout = "connect_timeout";
	private static final String k_reconnect = "reconnect";
	private static final String k_auto_convert = "auto_convert";
	private static final String k_safe = "safe";
	private static final String k_skip_loop_filter = "skip_loop_filter";
	public static final String k_is_video_preload = "is_video_preload";
	public static final String k_preload_video_path = "preload_video_path";
	public static final String k_preload_map_path = "preload_map_path";
	public static final String k_hls_io_protocol_enable = "hls_io_protocol_enable";
	/**
	 * The skip_loop_filter and skip_frame levels go to the codec category as strings, not as
	 * longs.
	 */
	private static final String v_avdiscard_default = "0";
	private static final String v_avdiscard_none = "-16";
	private static final String v_avdiscard_bidir = "16";
	private static final String v_avdiscard_nonref = "8";
	private static final String v_avdiscard_nonkey = "32";
	private static final String v_avdiscard_all = "48";
    static {
        // Falls back to a Dalvik-style string built from Build fields only when the http.agent
        // property is absent.
        String http_agent = System.getProperty("http.agent");
        if (http_agent == null) {
            http_agent = "Dalvik/1.6.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + " Build/" + Build.ID + ")";
        }
        SYSTEM_HTTP_UA = http_agent;
    }

	/**
	 * Filled lazily by supportFastOpen and kept for the life of the process, so a probe runs at
	 * most once unless it throws.
	 */
	private static int check_fastopen = -1;

	public static void applyOptions(IjkMediaPlayer mediaPlayer, IVideoParams params,
                                    PlayerConfig playerConfig) {
        // The media source is read only for its user agent.
        final MediaSource mediaSource = params.getMediaSource();
        // Low-profile hardware skips the per-video skip_loop_filter setting below and always gets
        // fixed codec skip levels.
        boolean isLpho = CpuIdHelper.isLowProfileHardware();
        if (playerConfig.mUseIJKMediaCodec) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, k_mediacodec, 1L);
        }
        // When OpenSL ES is off, it is disabled explicitly only on API 16 or later; on older
        // releases the option is left unset.
        if (params.isEnableOpenSLES()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, k_opensles, 1L);
        }else if (BuildHelper.isApi16_JellyBeanOrLater()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, k_opensles, 0L);
        }
        if (accurateSeekEnabled()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1L);
            // The 500 passed with accurate seek is its timeout, set only when accurate seek is
            // enabled.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "accurate-seek-timeout", 500L);
        }
        if (soundtouchEnabled()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1L);
        }
        if (framedropEnabled()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1L);
        }
        if (ijkmetaDelayInit()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, k_ijkmeta_delay_init, 1L);
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "render-wait-start", 1L);
        if (isLpho) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_nonkey);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_nonref);
        } else {
            // A value of -1 means no override, so both codec options are reset to
            // v_avdiscard_default. Levels 1 to 4 raise only skip_loop_filter, from
            // v_avdiscard_nonref through v_avdiscard_all, while skip_frame stays at
            // v_avdiscard_nonref.
            int skipLoopFilter = params.isCodecSkipLoopFilter();
            if (skipLoopFilter != -1) {
                switch (skipLoopFilter) {
                    case 1:
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_nonref);
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_nonref);
                        break;
                    case 2:
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_bidir);
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_nonref);
                        break;
                    case 3:
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_nonkey);
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_nonref);
                        break;
                    case 4:
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_all);
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_nonref);
                        break;
                    // Any other value, such as 0 or 7, is treated like level 4.
                    default:
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_all);
                        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_nonref);
                        break;
                }
            } else {
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_loop_filter, v_avdiscard_default);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, k_skip_frame, v_avdiscard_default);
            }
        }
        // A null or empty agent counts as missing.
        if (!TextUtils.isEmpty(mediaSource.mUserAgent)) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_user_agent, mediaSource.mUserAgent);
        } else {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_user_agent, SYSTEM_HTTP_UA);
        }
        // Both timeouts come from config, with defaults of 2,000,000 for read/write and 15,000,000
        // for connect, in the units these format options expect.
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_timeout, IjkOptionsHelper.getIjkTcpReadWriteTimeout());
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_connect_timeout, IjkOptionsHelper.getIjkTcpConnectTimeout());
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_icy, 0L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_reconnect, 1L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_auto_convert, 0L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_safe, 0L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 61L);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_hls_io_protocol_enable, 1L);
        if (skipCalcFrameRate()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "skip-calc-frame-rate", 1L);
        }

        if (ijkHWDecodeFallbackEnable()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "hw-decode-fallback-enable", 1l);
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, k_hls_io_protocol_enable, 1l);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "set-csd-1", 1l);
        // The test config is used only when the group is hit, has a config and its value is
        // non-empty; otherwise config stays null and the defaults below apply.
        AbTestGroup group = AbTestManager.getGroup("buffering_water_test");
        String config = null;
        if (group.isHit() && group.getConfig() != null) {
            String value = group.getConfig().getValue();
            config = TextUtils.isEmpty(value) ? null : value;
        }
        // Defaults used when there is no test config or its parsing fails before reaching these
        // fields.
        int start_water_mark_size = 500;
        int start_water_mark_time = 500;
        String auto_water = null;
        String waterStrings = null;

        try {
            if (!TextUtils.isEmpty(config)) {
                // With fastjson, getIntValue returns 0 for a missing key, so a JSON that omits
                // start-water-pts sets the size to 0 rather than keeping 500. If parsing throws
                // partway, fields assigned before the failure keep their new values.
                JSONObject object = JSON.parseObject(config);
                start_water_mark_size = object.getIntValue("start-water-pts");
                start_water_mark_time = object.getIntValue("start-water-timeout");
                auto_water = object.getString("auto");
                waterStrings = object.getString("count");
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "play-buffer-water-mark", start_water_mark_size);
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "play-buffer-wait-time", start_water_mark_time);

        // Precedence for the water-mark string: an explicit count list turns auto water mark off.
        // Otherwise the auto string or the ConfigCenter default is used with auto water mark on.
        if (!TextUtils.isEmpty(waterStrings)) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "auto-water-mark", 0l);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "buffering-water-mark-string", waterStrings);
        } else if (!TextUtils.isEmpty(auto_water)) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "auto-water-mark", 1l);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "buffering-water-mark-string", auto_water);
        } else {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "auto-water-mark", 1l);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "buffering-water-mark-string", getBufferingWaterMarkString());
        }
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "cache-check-interval", getCacheCheckInterval());
        mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enough-buffer-percent", getEnoughBufferPercent());
        // The config value is in hours and is multiplied out to milliseconds. A value of 0 or less
        // leaves the DNS cache option unset.
        int dnsCache = getConfigInt("dns_cache", 2);
        if (dnsCache > 0) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_timeout", dnsCache * 60 * 60 * 1000);  // 默认缓存2小时
        }
        // Live streams get only resolution-change handling. Cache sizing below applies to
        // on-demand video alone.
        if (params.isLive()) {
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1L);
        } else {
            long maxMemory = Runtime.getRuntime().maxMemory();
            int capacity;
            // The buffer size is capped at 16 MB. For a 32 MB heap (33,554,432 bytes) the branch
            // below gives 11,184,810 bytes, a third of the heap.
            if (maxMemory > 48 * 1024 * 1024) {
                capacity = 16 * 1024 * 1024;
            } else {
                capacity = (int) (maxMemory / 3);
            }
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "async-forwards-capacity", 2 * 1024 * 1024);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "async-backwards-capacity", 1024 * 1024);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", capacity);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-cache-time", getMaxCacheTime());
        }
    }

	/**
	 * Default of 15,000, passed as max-cache-time for non-live playback only.
	 */
	public static int getMaxCacheTime() {
		return getConfigInt("max-cache-time", 15 * 1000);
	}

	public static boolean syncMediacodecEnabled() {
        // Default 1 keeps this on unless config sets another value.
        int config = getConfigInt("mediacodec_sync", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }

    public static boolean asyncInitMediacodecEnable() {
        // Default 1 keeps this on unless config sets another value.
        int config = getConfigInt("async-init-mediacodec", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }

    /**
     * Default 60, passed as enough-buffer-percent on every applyOptions call.
     */
    public static int getEnoughBufferPercent() {
        return getConfigInt("enough-buffer-percent", 60);
    }

    /**
     * Default 2,000, passed as cache-check-interval on every applyOptions call.
     */
    public static int getCacheCheckInterval() {
        return getConfigInt("cache-check-interval", 2 * 1000);
    }

    /**
     * Used only when the A/B test supplies neither a count list nor an auto string. The default
     * has five comma-separated steps.
     */
    public static String getBufferingWaterMarkString() {
        return getConfigString("buffering-water-mark-string", "500,1000,2000,4000,5000");
    }

    public static boolean accurateSeekEnabled() {
        int config = getConfigInt("accurate-seek", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }

    /**
     * Any exception from ConfigCenter, including a failure to get the instance, returns
     * defaultVal, so callers never see a config error.
     */
    public static int getConfigInt(String key, int defaultVal) {
        try {
            return ConfigCenter.getInstance().getInt(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

    /**
     * Same fallback as getConfigInt, for string values.
     */
    public static String getConfigString(String key, String defaultVal) {
        try {
            return ConfigCenter.getInstance().getString(key, defaultVal);
        } catch (Exception e) {
            return defaultVal;
        }
    }

	public static int getIjkTcpConnectTimeout() {
		return getConfigInt("ijk_tcp_connect_timeout", 15 * 1000 * 1000);
	}

	public static int getIjkTcpReadWriteTimeout() {
		return getConfigInt("ijk_tcp_read_write_timeout", 2 * 1000 * 1000);
	}

	public static boolean framedropEnabled() {
		int config = getConfigInt("framedrop_enable", 1);
		if (config == 1) {
			return true;
		}
		return false;
	}

	public static boolean ijkmetaDelayInit() {
		int config = getConfigInt("ijkmeta-delay-init", 1);
		if (config == 1) {
			return true;
		}
		return false;
	}

    /**
     * Unlike the other flags, this one is not read by applyOptions.
     */
    public static boolean ijkioEnabled() {
        int config = getConfigInt("ijkio_enable", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }

    /**
     * Unlike the other flags, this one is not read by applyOptions.
     */
    public static boolean ijkQuickMp4Enable() {
        int config = getConfigInt("quick-mp4-enable", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }

	public static boolean soundtouchEnabled() {
		int config = getConfigInt("soundtouch_enable", 1);
		if (config == 1) {
			return true;
		}
		return false;
	}

    public static boolean skipCalcFrameRate() {
        int config = getConfigInt("skip-calc-frame-rate", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }

    public static boolean ijkHWDecodeFallbackEnable() {
        int config = getConfigInt("hw-decode-fallback-enable", 1);
        if (config == 1) {
            return true;
        }
        return false;
    }


	/**
	 * The only flag here that defaults to off; it is true only when config sets android-extra-data
	 * to exactly 1.
	 */
	public static boolean extraDataEnable() {
		int config = getConfigInt("android-extra-data", 0);
		if (config == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Runs cat on the path and returns only the first line of output. It returns null when the
	 * process call throws an IOException or the output is empty, because readLine returns null at
	 * end of stream.
	 */
	private static String getSystemProc(String path) {
		BufferedReader input = null;
		String line = null;
		try {
			java.lang.Process p = Runtime.getRuntime().exec("cat " + path);
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream()), 1024);
			line = input.readLine();
			input.close();
		} catch (IOException ex) {
			line = null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
		}
		return line;
	}

	private static boolean supportFastOpen() {
		// The config switch is checked before the cache, so turning fastopen_enable off returns
		// false even after a positive probe.
		int config = getConfigInt("fastopen_enable", 1);
		if (config != 1) {
			return false;
		}
		// cached result: 1 supported, 0 not supported, -1 not checked yet
		if (check_fastopen >= 0) {
			return check_fastopen > 0;
		}
		// Before Android M the result is cached as unsupported without reading /proc.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			check_fastopen = 0;
			return false;
		}
		String proc = getSystemProc("/proc/sys/net/ipv4/tcp_fastopen");
		// Only a file value of exactly 1 counts as supported. Any other number, or an empty or
		// null read, caches 0.
		if (!TextUtils.isEmpty(proc) && Integer.valueOf(proc) == 1) {
			check_fastopen = 1;
			return true;
		}
		check_fastopen = 0;
		return false;
	}
}
