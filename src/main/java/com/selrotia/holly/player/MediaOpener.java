package com.selrotia.holly.player;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.selrotia.holly.model.Qualities;
import com.selrotia.holly.net.GsonRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.mediaserver.MediaServer;

import java.util.HashMap;
import java.util.Map;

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
     * Loads the qualities of the video from the media server; QualitiesResponseListener then opens
     * it and reports the playable URI through the callback.
     */
    public final void open(String url) {
        videoUrl = url;
        LOG.debug("load qualities. url = {}", url);
        GsonRequest<Qualities> request = new GsonRequest<>(MediaServer.buildMetaURI(url), Qualities.class,
                new QualitiesResponseListener(this), new QualitiesErrorListener(this));
        // Tagged with the video URL, as the open request is, so close can cancel both.
        request.setTag(url);
        VolleyManager.getInstance(context.getApplicationContext()).addToRequestQueue(request);
    }

    /**
     * Drops the pending quality and open requests of the video and tells the media server to close
     * it.
     */
    public final void close() {
        LOG.debug("close. url = {}", videoUrl);
        VolleyManager volley = VolleyManager.getInstance(context.getApplicationContext());
        volley.requestQueue.cancelAll(videoUrl);
        StringRequest request = new StringRequest(Request.Method.POST, MediaServer.getActionURI(),
                new CloseResponseListener(this), new CloseErrorListener(this)) {
            @Override
            protected final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("action", "close");
                params.put("url", videoUrl);
                return params;
            }
        };
        volley.addToRequestQueue(request);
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
