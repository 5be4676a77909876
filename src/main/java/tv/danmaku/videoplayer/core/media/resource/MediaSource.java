/*
 * Holds the user agent a caller sets in a public, mutable field.
 */
package tv.danmaku.videoplayer.core.media.resource;

public class MediaSource {

    public String mUserAgent;
}
