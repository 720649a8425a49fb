/*
 * Stand-in for Umeng push's PushAgent; not the real library.
 * One agent per process that remembers its settings; no messages are ever delivered.
 */
package com.umeng.message;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PushAgent {

    private static final Logger LOG = LoggerFactory.getLogger(PushAgent.class);

    private static PushAgent instance;

    private boolean debugMode;
    private boolean enabled;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void onAppStart() {
        LOG.debug("app start. enabled = {}, debug = {}", enabled, debugMode);
    }

    public void enable() {
        enabled = true;
    }
}
