/*
 * Handles a loaded quality list by storing it in the shared QualitySelector and then posting an
 * open request to the media server's action URI, with the video URL and chosen quality as form
 * parameters. On success the media URI for that quality goes to the opener's callback; on failure
 * null does.
 */
package com.selrotia.holly.player;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.model.Qualities;
import com.selrotia.mediaserver.MediaServer;

import java.util.HashMap;
import java.util.Map;

final class QualitiesResponseListener implements Response.Listener<Qualities> {

    final MediaOpener opener;


    QualitiesResponseListener(MediaOpener opener) {
        this.opener = opener;
    }

    @Override
    public final void onResponse(Qualities response) {
        MediaOpener.LOG.debug("load qualites success. qualities = {}", response.toString());
        // Stored before the open request is built because getParams and the success handler read
        // the quality from the selector later, when the request runs.
        QualitySelector.getInstance().qualities = response;

        MediaOpener.LOG.debug("open");
        final String url = MediaServer.getActionURI();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                MediaOpener.LOG.debug("open success.");
                // The quality is read again at response time; it matches the one sent unless the
                // selector's qualities were replaced meanwhile.
                opener.dispatchResult(MediaServer.buildMediaURI(opener.videoUrl, QualitySelector.getInstance().getQuality()));
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                MediaOpener.LOG.warn("open faild. error = {}", error.toString());
                opener.dispatchResult(null);
            }
        }) {
            @Override
            protected final Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("url", opener.videoUrl);
                params.put("quality", String.valueOf(QualitySelector.getInstance().getQuality()));
                return params;
            }
        };
        // Tagged with the video URL so MediaOpener.close can cancel this request through the
        // queue's cancelAll.
        request.setTag(opener.videoUrl);
        VolleyManager.getInstance(opener.context.getApplicationContext()).addToRequestQueue(request);

    }

}
