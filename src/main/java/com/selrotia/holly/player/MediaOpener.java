package com.selrotia.holly.player;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Carries the context, video URL and callback used by the quality and open requests.
 */
public class MediaOpener {

    static final Logger LOG = LoggerFactory.getLogger(MediaOpener.class);
    private OpenCallback listener;
    Context context;
    String videoUrl;

    public MediaOpener(Context context, OpenCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * A null result means the open failed. Without a listener, the result is dropped.
     */
    final void dispatchResult(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface OpenCallback {

        void onResult(String path);
    }

}
