/*
 * Stand-in for the native media player, which is not rebuilt here: it only writes each option it
 * is given to the Android log under the tag IjkMediaPlayer, as "category name=value".
 */
package tv.danmaku.ijk.media.player;

import android.util.Log;

public class IjkMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final String TAG = "IjkMediaPlayer";

    /**
     * Does nothing, whereas ijkplayer's constructor loads and sets up its native player.
     */
    public IjkMediaPlayer() {
    }

    public void setOption(int category, String name, long value) {
        Log.i(TAG, category + " " + name + "=" + value);
    }

    public void setOption(int category, String name, String value) {
        Log.i(TAG, category + " " + name + "=" + value);
    }
}
