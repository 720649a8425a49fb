/*
 * Stand-in for Umeng's Xiaomi push registrar; not the real library.
 * Xiaomi devices are recognised by Build.MANUFACTURER; registering only records the app id.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MiPushRegistar {

    private static final Logger LOG = LoggerFactory.getLogger(MiPushRegistar.class);

    private MiPushRegistar() {
    }

    public static boolean checkDevice(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appId, String appKey) {
        LOG.debug("registered for Xiaomi push. appId = {}", appId);
    }
}
