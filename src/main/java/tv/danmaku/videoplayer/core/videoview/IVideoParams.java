/*
 * Per-playback settings read by option setup; isCodecSkipLoopFilter returns an int level despite
 * its name.
 */
package tv.danmaku.videoplayer.core.videoview;

import tv.danmaku.videoplayer.core.media.resource.MediaSource;

/**
 * The video parameters that the library's caller hands in.
 */
public interface IVideoParams {

    MediaSource getMediaSource();

    boolean isEnableOpenSLES();

    int isCodecSkipLoopFilter();

    boolean isLive();
}
