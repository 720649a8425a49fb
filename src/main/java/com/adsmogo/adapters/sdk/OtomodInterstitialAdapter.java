/*
 * Interstitial variant of the Otomod adapter. handle() only parses the appKey, and for ad type 128
 * it reports ready at once without contacting the SDK. The real request happens in
 * showInterstitialAd(), which builds an interstitial or splash controller according to the static
 * display type. Listener callbacks map SDK events onto the base class's interstitial
 * notifications: success means shown, failure means request failed, and close and click are passed
 * on. handle() must run first, because showInterstitialAd() dereferences the config interface it
 * stores.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;

import com.adsdk.core.AdController;
import com.otomod.sdk.listener.AdCallback;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OtomodInterstitialAdapter extends AdsMogoAdapter {

	public OtomodInterstitialAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	private String appKey = "";
	/**
	 * Static, so setADOtomodTYPE changes the controller kind used by every instance's next
	 * showInterstitialAd call.
	 */
	private static ADOtomodTYPE adOtomodAdTYPE = ADOtomodTYPE.OTOMOD_INTERSTITIAL;
	private AdsMogoConfigCenter configCenter;
	private AdsMogoConfigInterface adsMogoConfigInterface;

	/**
	 * 
	 * 设置开屏或插入显示类型,ADOtomodTYPE.OTOMOD_INTERSTITIAL：插入,ADOtomodTYPE.OTOMOD_FULL：开屏
	 * 
	 */
	public static void setADOtomodTYPE(
			ADOtomodTYPE otomodInterstitialAdapterType) {
		adOtomodAdTYPE = otomodInterstitialAdapterType;
	}

	@Override
	public void handle() {
		adsMogoConfigInterface = (AdsMogoConfigInterface) this.adsMogoConfigInterfaceReference.get();
		if (adsMogoConfigInterface == null) {
			return;
		}
		WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
		if (weakReference == null) {
			return;
		}
		Activity activity = weakReference.get();
		if (activity == null) {
			return;
		}
		configCenter = adsMogoConfigInterface.getAdsMogoConfigCenter();
		if (configCenter == null) {
			return;
		}
		try {
			// A key with no "appKey" entry, or a key that is not valid JSON, reports a failed
			// request and skips the readiness signal.
			JSONObject json = new JSONObject(getRation().key);
			appKey = json.getString("appKey");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "OtomodAdapter get key err:" + e);
			sendInterstitialRequestResult(false);
			return;
		}

		// Readiness is announced before any ad has been fetched. Any ad type other than 128
		// returns without reporting.
		if (configCenter.getAdType() == 128) {
			sendReadyed();
		}

	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Otomod Time out");
		sendInterstitialRequestResult(false);
	}

	@Override
	public Ration click() {
		return null;
	}

	@Override
	public void finish() {
		L.d("AdsMOGO SDK", "otomod finish");
	}

	public class OtomodAdListenerImpl implements AdCallback {

		@Override
		public void onAdSuccess() {
			L.d_developer("AdsMOGO SDK", "otomod onAdSuccess");
			// An SDK success means the ad was displayed, so it is reported as a show, not as a
			// request result.
			if (configCenter.getAdType() == 128) {
				sendInterstitialShowSucceed();
			}

		}

		@Override
		public void onAdFailed() {
			L.e("AdsMOGO SDK", "otomod onAdFailed ");
			if (configCenter.getAdType() == 128) {
				sendInterstitialRequestResult(false);
			}
		}

		@Override
		public void onClose() {
			L.d("AdsMOGO SDK", "otomod onClose");
			if (configCenter.getAdType() == 128) {
				// The close is forwarded with false as its argument.
				sendInterstitialCloseed(false);
			}

		}

		@Override
		public void onClick() {
			L.d("AdsMOGO SDK", "otomod onClick");
			sendInterstitialClickCount();
		}

	}

	@Override
	public void showInterstitialAd() {
		// The liveness checks come before super.showInterstitialAd(), so the base hook runs only
		// when a request will follow.
		WeakReference<Activity> weakReference = adsMogoConfigInterface.getActivityReference();
		if (weakReference == null) {
			return;
		}
		Activity activity = weakReference.get();
		if (activity == null) {
			return;
		}
		if (activity.isFinishing()) {
			return;
		}
		super.showInterstitialAd();
		try {
			// If the full-screen timer cannot start, the regular timer is used instead, so a
			// timeout still applies.
			startFullTimer();
		} catch (Exception e) {
			startTimer();
		}
		if (adOtomodAdTYPE == ADOtomodTYPE.OTOMOD_INTERSTITIAL) {
			AdController ad = AdController.createInterstitial(activity, appKey);
			ad.listener = new OtomodAdListenerImpl();
			ad.requestAd(); // 提交广告请求
		} else if (adOtomodAdTYPE == ADOtomodTYPE.OTOMOD_FULL) {
			AdController ad = AdController.createSplash(activity, appKey);
			ad.listener = new OtomodAdListenerImpl();
			ad.requestAd(); // 提交广告请求
		}

	}

	/**
	 * Readiness is reported through the same path that failures use, with true.
	 */
	private void sendReadyed() {
		sendInterstitialRequestResult(true);
	}
	
	/**
	 * whether show full screen.
	 */
	public enum ADOtomodTYPE {
		/**
		 * 开屏
		 */
		OTOMOD_FULL,
		/**
		 * 插入
		 */
		OTOMOD_INTERSTITIAL

	}
}
