/*
 * Handles failure of the quality-list request started by MediaOpener.open: logs it and reports
 * null to the opener's callback, so no playable path is delivered.
 */
package com.selrotia.holly.player;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class QualitiesErrorListener implements Response.ErrorListener {

    final MediaOpener opener;

    QualitiesErrorListener(MediaOpener opener) {
        this.opener = opener;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        MediaOpener.LOG.warn("load qualites failed. error = {}", error.toString());
        opener.dispatchResult(null);
    }

}
