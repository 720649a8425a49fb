/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * The app's splash entry: created in the activity's onCreate, it starts once the main thread
 * is free, so the listener set right after construction receives every result.
 */
package com.adsmogo.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsmogo.util.AdsMogoSplashMode;

public class AdsMogoSplash {

    private final AdsMogoSplashCore core;

    public AdsMogoSplash(Activity activity, String appKey, AdsMogoSplashMode mode) {
        core = new AdsMogoSplashCore(activity, appKey);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                core.start();
            }
        });
    }

    public void setAdsMogoSplashListener(AdsMogoSplashListener listener) {
        core.listener = listener;
    }
}
