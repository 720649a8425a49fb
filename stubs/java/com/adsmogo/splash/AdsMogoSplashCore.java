/*
 * Part of the AdsMogo mediation SDK stand-in; not the real library.
 * Runs the splash: loads the adapter that the config's splash ration names, by class name, and
 * relays its results to the app's AdsMogoSplashListener. Without the adapter class the splash
 * closes at once.
 */
package com.adsmogo.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.controller.listener.AdsMogoCoreListener;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

public class AdsMogoSplashCore implements AdsMogoConfigInterface, AdsMogoCoreListener {

    private final WeakReference<Activity> activityReference;
    private final AdsMogoConfigCenter configCenter;
    private AdsMogoAdapter adapter;
    AdsMogoSplashListener listener;

    AdsMogoSplashCore(Activity activity, String appKey) {
        this.activityReference = new WeakReference<Activity>(activity);
        this.configCenter = new AdsMogoConfigCenter(appKey);
    }

    void start() {
        Ration ration = configCenter.getSplashRation();
        try {
            adapter = (AdsMogoAdapter) Class.forName(ration.adapterClass)
                    .getConstructor(AdsMogoConfigInterface.class, Ration.class).newInstance(this, ration);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "no splash adapter " + ration.adapterClass + ": " + e);
            playEnd();
            return;
        }
        adapter.setAdsMogoCoreListener(this);
        adapter.setAdsMogoSplashCore(this);
        adapter.handle();
    }

    @Override
    public WeakReference<Activity> getActivityReference() {
        return activityReference;
    }

    @Override
    public AdsMogoConfigCenter getAdsMogoConfigCenter() {
        return configCenter;
    }

    /** A click on the platform's ad. */
    public void countClick(Ration ration) {
        if (listener != null) {
            listener.onSplashClickAd(ration.name);
        }
    }

    @Override
    public void requestAdSuccess(ViewGroup view, int adType) {
        if (listener != null) {
            listener.onSplashSucceed();
        }
    }

    @Override
    public void ErrorPlayEnd() {
        if (listener != null) {
            listener.onSplashError(adapter.getRation().name + " splash failed");
        }
        playEnd();
    }

    @Override
    public void playEnd() {
        if (adapter != null) {
            adapter.finish();
        }
        if (listener != null) {
            listener.onSplashClose();
        }
    }
}
