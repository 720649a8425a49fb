/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * How an adapter reports its results to the core.
 */
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

public interface AdsMogoCoreListener {

    /** The ad is ready; view is the adapter's view, or null when it shows its own window. */
    void requestAdSuccess(ViewGroup view, int adType);

    /** The ad failed; the adapter is done. */
    void ErrorPlayEnd();

    /** The ad was shown and has ended. */
    void playEnd();
}
