/*
 * Connects an Otomod ad controller to the mediation core and serves two request paths, chosen by
 * the config center's ad type. For type 2, handle() reads the appKey from the ration's JSON key,
 * adds a centred LinearLayout to the host view and requests an ad into it. For interstitial
 * display, showInterstitialAd() builds an interstitial or splash controller, chosen by the static
 * display type that all instances share. Every SDK outcome goes to sendResult, which stops the
 * timer and reports at most once. handle() must run first, because it stores the activity, appKey
 * and configCenter that later calls read.
 */
package com.adsmogo.adapters.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adsdk.core.AdController;
import com.otomod.sdk.listener.AdCallback;
import com.adsmogo.adapters.AdsMogoAdapter;
import com.adsmogo.controller.AdsMogoCore;
import com.adsmogo.controller.adsmogoconfigsource.AdsMogoConfigCenter;
import com.adsmogo.interstitial.AdsMogoConfigInterface;
import com.adsmogo.interstitial.AdsMogoInterstitialCore;
import com.adsmogo.model.obj.Ration;
import com.adsmogo.util.L;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class OtomodAdapter extends AdsMogoAdapter {

	public OtomodAdapter(AdsMogoConfigInterface adsMogoConfigInterface,
			Ration ration) {
		super(adsMogoConfigInterface, ration);
	}

	private AdsMogoConfigInterface adsMogoConfigInterface;
	private String appKey = "";
	/**
	 * Static, so a call to setADOtomodTYPE affects every later showInterstitialAd call on any
	 * instance.
	 */
	private static ADOtomodTYPE adOtomodAdTYPE = ADOtomodTYPE.OTOMOD_INTERSTITIAL;
	private Activity activity;
	/**
	 * Only the type-2 branch of handle() creates this layout. For other types it stays null, and
	 * timeouts and callbacks then report a null view.
	 */
	LinearLayout linearLayout;
	private AdsMogoConfigCenter configCenter;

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
		// The config interface is held weakly. Each early return below leaves the fields unset and
		// reports nothing, not even a failure.
		adsMogoConfigInterface = (AdsMogoConfigInterface) this.adsMogoConfigInterfaceReference.get();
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
		try {
			// The ration key must be a JSON object string with an "appKey" entry. A malformed key
			// or a missing entry reports failure straight away.
			JSONObject json = new JSONObject(getRation().key);
			appKey = json.getString("appKey");
		} catch (Exception e) {
			L.e("AdsMOGO SDK", "OtomodAdapter get key err:" + e);
			sendResult(false, null);
			return;
		}
		if (configCenter.getAdType() == 2) {
			// The timer starts before the view and the request are built, so requestTimeOut can
			// still end the attempt if the SDK never calls back.
			startTimer();
			linearLayout = new LinearLayout(activity);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// -1 is RelativeLayout.TRUE, which switches on the centre-in-parent rule.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			adsMogoConfigInterface.addMogoView(linearLayout, params);
			AdController ad = null;
			// 横幅广告尺寸
			int adSize = 2;
			// Config sizes 0 to 3 map to SDK sizes 1 to 4, and any other value maps to 4. For
			// example, getAdSize() == 2 gives adSize 3, while 7 or -1 gives 4.
			if (configCenter.getAdSize() == 0) {
				adSize = 1;
			} else if (configCenter.getAdSize() == 1) {
				adSize = 2;
			} else if (configCenter.getAdSize() == 2) {
				adSize = 3;
			} else if (configCenter.getAdSize() == 3) {
				adSize = 4;
			} else {
				adSize = 4;
			}
			ad = new AdController(activity, linearLayout,
					1, adSize, appKey);

			ad.autoRefresh = false; // 不自动刷新广告

			ad.listener = new OtomodAdListenerImpl();
			ad.requestAd(); // 提交广告请求
		}

	}

	@Override
	public void requestTimeOut() {
		super.requestTimeOut();
		L.e("AdsMOGO SDK", "Otomod Time out");
		sendResult(false, linearLayout);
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
			// The result is routed by ad type, so the type-2 path hands back the filled layout.
			// Any other ad type sends nothing.
			if (configCenter.getAdType() == 128) {
				sendResult(true, null);
			} else if (configCenter.getAdType() == 2) {
				sendResult(true, linearLayout);
			}

		}

		@Override
		public void onAdFailed() {
			L.e("AdsMOGO SDK", "otomod onAdFailed ");
			if (configCenter.getAdType() == 128) {
				sendResult(false, null);
			} else if (configCenter.getAdType() == 2) {
				sendResult(false, linearLayout);
			}
		}

		@Override
		public void onClose() {
			L.d("AdsMOGO SDK", "otomod onClose");

		}

		@Override
		public void onClick() {
			L.d("AdsMOGO SDK", "otomod onClick");
			// Clicks are counted on the interstitial core for type 128 and on AdsMogoCore for type
			// 2. A core that has already been collected is skipped.
			if (configCenter != null) {
				if (configCenter.getAdType() == 128) {
					AdsMogoInterstitialCore adsMogoInterstitialCore = (AdsMogoInterstitialCore) adsMogoInterstitialCoreReference
							.get();
					if (adsMogoInterstitialCore != null) {
						adsMogoInterstitialCore.countClick(getRation());
					}

				} else if (configCenter.getAdType() == 2) {
					if (adsMogoCoreReference != null) {
						AdsMogoCore adsMogoCore = (AdsMogoCore) adsMogoCoreReference.get();
						if (adsMogoCore != null) {
							adsMogoCore.countClick(getRation());
						}
					}
				}
			}
		}

	}

	@Override
	public void showInterstitialAd() {
		super.showInterstitialAd();
		// This returns when handle() never stored a live activity, or when the activity is
		// closing, so no request or timer is started.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// If startFullTimer throws, the plain timer is started instead, so a timeout still guards
		// the request.
		try {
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
	 * The timer is shut down before anything else. A result is delivered only while the activity
	 * is alive and a core listener is set. Clearing the listener afterwards drops any later
	 * callback or timeout. A success under an ad type other than 2 or 128 reports nothing but
	 * still clears the listener.
	 */
	private void sendResult(boolean isReady, ViewGroup viewGroup) {
		shoutdownTimer();

		if (activity != null && !activity.isFinishing()
				&& this.adsMogoCoreListener != null) {
			if (!isReady) {
				adsMogoCoreListener.requestAdFail(viewGroup);
			} else {
				if (configCenter.getAdType() == 2) {
					adsMogoCoreListener.requestAdSuccess(viewGroup,
							104);
				} else if (configCenter.getAdType() == 128) {
					adsMogoCoreListener.requestAdSuccess(viewGroup,
							104);
				}
			}
			this.adsMogoCoreListener = null;
		}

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
