package com.selrotia.holly.net;

import com.android.volley.VolleyError;

/**
 * Receives the failure of a request that was made without its own error listener.
 */
public interface ErrorCallback {

    void onError(VolleyError error);
}
