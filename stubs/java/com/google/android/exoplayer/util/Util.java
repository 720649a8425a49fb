/*
 * Stand-in for ExoPlayer r1's util.Util; not the real library.
 */
package com.google.android.exoplayer.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** "name/version (Linux;Android release) MediaPlayer", version being the app's versionName. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // ExoPlayer ends the agent with ExoPlayerLib and its library version, not MediaPlayer.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") MediaPlayer";
    }
}
