/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * Base of a platform adapter: the core creates it by class name with (config interface, ration),
 * gives it the core listener and calls handle(). The splash timer calls requestTimeOut() when
 * the adapter has not reported in time.
 */
package com.adsmogo.adapters;

import android.os.Handler;
import android.os.Looper;

import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.splash.AdsMogoSplashCore;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public abstract class AdsMogoAdapter {

    static final long SPLASH_TIMEOUT_MS = 10000L;

    protected final WeakReference<AdsMogoConfigInterface> adsMogoConfigInterfaceReference;
    protected WeakReference<AdsMogoSplashCore> adsmogosplashCoreReference = new WeakReference<AdsMogoSplashCore>(null);
    protected AdsMogoCoreListener adsMogoCoreListener;

    private final Ration ration;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            requestTimeOut();
        }
    };

    public AdsMogoAdapter(AdsMogoConfigInterface adsMogoConfigInterface, Ration ration) {
        this.adsMogoConfigInterfaceReference = new WeakReference<AdsMogoConfigInterface>(adsMogoConfigInterface);
        this.ration = ration;
    }

    public abstract void handle();

    public abstract Ration click();

    public abstract void finish();

    public Ration getRation() {
        return ration;
    }

    public void setAdsMogoCoreListener(AdsMogoCoreListener listener) {
        this.adsMogoCoreListener = listener;
    }

    public void setAdsMogoSplashCore(AdsMogoSplashCore core) {
        this.adsmogosplashCoreReference = new WeakReference<AdsMogoSplashCore>(core);
    }

    /** Called by the splash timer; subclasses report the failure. */
    public void requestTimeOut() {
        L.d("AdsMOGO SDK", ration.name + " no result within " + SPLASH_TIMEOUT_MS + " ms");
    }

    protected void startSplashTimer() {
        timerHandler.removeCallbacks(timeout);
        timerHandler.postDelayed(timeout, SPLASH_TIMEOUT_MS);
    }

    protected void shoutdownTimer() {
        timerHandler.removeCallbacks(timeout);
    }
}
