/*
 * Stand-in for Umeng analytics' MobclickAgent; not the real library.
 * Sends nothing anywhere: it only logs the page sessions the app reports.
 */
package com.umeng.analytics;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MobclickAgent {

    private static final Logger LOG = LoggerFactory.getLogger(MobclickAgent.class);

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        LOG.debug("session resumed: {}", context.getClass().getName());
    }

    public static void onPause(Context context) {
        LOG.debug("session paused: {}", context.getClass().getName());
    }

    public static void onKillProcess(Context context) {
        LOG.debug("process ends");
    }
}
