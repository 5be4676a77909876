/*
 * Tells whether the device runs API level 16 or later.
 */
package tv.danmaku.videoplayer.core.android.utils;

import android.os.Build;

public class BuildHelper {

    public static boolean isApi16_JellyBeanOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
