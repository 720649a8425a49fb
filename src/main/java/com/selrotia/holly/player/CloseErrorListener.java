/*
 * Logs the failure of the close request that MediaOpener.close posts to the media server; the
 * opener's callback is not told.
 */
package com.selrotia.holly.player;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class CloseErrorListener implements Response.ErrorListener {

    final MediaOpener opener;

    CloseErrorListener(MediaOpener opener) {
        this.opener = opener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        MediaOpener.LOG.warn("close faild. error = {}", error.toString());
    }

}
