/*
 * Holds one public flag, mUseIJKMediaCodec, which is false unless set.
 */
package tv.danmaku.videoplayer.core.media.resource;

public class PlayerConfig {

    public boolean mUseIJKMediaCodec;
}
