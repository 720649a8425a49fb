/*
 * Requests an Otomod splash ad and reports its outcome to the splash core listener. handle()
 * starts the splash timer, parses the appKey and asks a controller with no container to load.
 * Success is reported as a request success, failure or timeout as ErrorPlayEnd, and close as
 * playEnd. Failure and close clear the listener, so only one of those endings reaches the core.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsdk.core.AdController;
import com.otomod.sdk.listener.AdCallback;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.splash.AdsMogoSplashCore;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class OtomodSplashAdapter extends AdsMogoAdapter {

	public OtomodSplashAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private Activity activity;
	private AdsMogoConfigCenter configCenter;

	@Override
	public void handle() {
		L.d("AdsMOGO SDK", "Otomod splash handle");
		adsMogoConfigInterface = this.adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface
				.getActivityReference();
		if (weakReference == null) {
			return;
		}
		activity = weakReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		// The timer starts before the key is parsed. A JSON error then goes through sendResult,
		// which shuts the timer down again.
		startSplashTimer();
		try {
			JSONObject json = new JSONObject(getRation().key);
			String appKey = json.getString("appKey");
			// Only JSONException is caught here, so failures of any other kind from the controller
			// are not reported through sendResult.
			AdController adsSplash = new AdController(activity, null,
					4, 0, appKey);

			adsSplash.listener = new OTOAdListenerImpl();
			adsSplash.requestAd();
		} catch (JSONException e) {
			e.printStackTrace();
			sendResult(false);
		}
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "otomod finish");
	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "oto splash Time out");
		sendResult(false);
	}

	public class OTOAdListenerImpl implements AdCallback {

		@Override
		public void onAdSuccess() {
			L.d_developer("AdsMOGO SDK", "oto splash onAdSuccess");
			sendResult(true);
		}

		@Override
		public void onAdFailed() {
			L.e("AdsMOGO SDK", "oto splash onAdLoadFailed");
			sendResult(false);
		}

		@Override
		public void onClose() {
			L.d("AdsMOGO SDK", "oto splash onClose");

			// This fires only if no failure has cleared the listener, so a failed splash never
			// also reports playEnd.
			if (adsMogoCoreListener != null) {
				adsMogoCoreListener.playEnd();
				adsMogoCoreListener = null;
			}

		}

		@Override
		public void onClick() {
			L.d("AdsMOGO SDK", " oto splash onClick");
			AdsMogoSplashCore adsmogosplashCore = adsmogosplashCoreReference
					.get();
			if (adsmogosplashCore != null) {
				adsmogosplashCore.countClick(getRation());
			}

		}

	}

	/**
	 * A success leaves the listener set, so the later onClose can still deliver playEnd. A failure
	 * sends ErrorPlayEnd and clears the listener, so a second failure or a later close finds no
	 * listener and reports nothing.
	 */
	public void sendResult(boolean isReady) {
		shoutdownTimer();
		if (adsMogoCoreListener != null) {
			if (isReady) {
				adsMogoCoreListener.requestAdSuccess(null,
						104);
			} else {
				adsMogoCoreListener.ErrorPlayEnd();
				adsMogoCoreListener = null;
			}
		}
	}
}
