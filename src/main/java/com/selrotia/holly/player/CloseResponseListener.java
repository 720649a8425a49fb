/*
 * Logs a debug message when the media server answers the close request; the response body is
 * ignored and the opener is not notified.
 */
package com.selrotia.holly.player;

import com.android.volley.Response;

final class CloseResponseListener implements Response.Listener<String> {

    final MediaOpener opener;

    CloseResponseListener(MediaOpener opener) {
        this.opener = opener;
    }

    @Override
    public final void onResponse(String response) {
        MediaOpener.LOG.debug("close success.");
    }

}
