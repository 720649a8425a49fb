/*
 * Shows a loaded ad on the controller's thread after AdController.onAdLoaded posts to it. When no
 * ad data exists or the controller is inactive, it reports failure. Otherwise it copies the data
 * and size into the widget, sizes the banner or opens the dialog for the ad type, and notifies the
 * listener. It then builds a show tracker and asks the controller to schedule the next refresh.
 */
package com.adsdk.core;

import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.a.a.g.CountdownAdView;
import com.a.a.g.DialogAdView;
import com.a.a.g.LayoutAdView;

import java.util.HashMap;

final class AdDisplayHandler extends Handler {
	final AdController controller;
	
	AdDisplayHandler(AdController controller){
		this.controller = controller;
	}
	@Override
	public void handleMessage(Message msg) {
		// Both guards report failure without touching the widget, so an ad that arrives after
		// stopRefresh is dropped.
		if(controller.adData == null){
			if(null!=controller.listener){
				controller.listener.onAdFailed();
			}
			return;
		}
		if(!controller.active){
			if(null!=controller.listener){
				controller.listener.onAdFailed();
			}
			return;
		}
		controller.adWidget.adInfo = controller.adData;
		controller.adWidget.adWidth = controller.adWidth;
		controller.adWidget.adHeight = controller.adHeight;
		
		// Nonzero shake and shakeTimer values switch those widget features on, and zero switches
		// them off.
		controller.adWidget.updateShake(controller.adData.shake != 0);
		controller.adWidget.toggleBlowDetect(controller.adData.shakeTimer != 0);
		switch(controller.adType){
			case 1 :
				 // Converts dip to pixels with the display density; 320×50 dip at density 2.0
				 // gives 640×100 px. The container height is then forced to the same pixel height
				 // so it wraps the ad.
				 int realAdWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, controller.adWidth,
		                 controller.activity.getResources().getDisplayMetrics());
		                 int realAdHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, controller.adHeight,
		                 controller.activity.getResources().getDisplayMetrics());
		                 LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(realAdWidth,realAdHeight);
		                 controller.adWidget.setLayoutParams(params);
		                 controller.container.getLayoutParams().height = realAdHeight;
		                 controller.container.setGravity(Gravity.CENTER);
		                 controller.container.requestLayout();
				break;
			case 2 :
				LayoutAdView layoutAd = (LayoutAdView)controller.adWidget;
				double adWeight = controller.adResponse.weight;
				// If showing the dialog throws, the controller is marked inactive and the failure
				// goes out through onLoadFailed, skipping success and tracking.
				try {
					if(!layoutAd.dialog.isShowing()) {
						layoutAd.dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					controller.onAdInvisible();
					controller.onLoadFailed();
					return;
				}
				// Reset before each show so dismissals are counted afresh.
				layoutAd.dismissCount.set(0);
				// 开始倒计时
				if(adWeight > 0.0) {
					layoutAd.countdown = (int) adWeight;
					layoutAd.countdownView.setText(String.valueOf(layoutAd.countdown));
					layoutAd.countdownView.setVisibility(View.VISIBLE);
					layoutAd.mainHandler.postDelayed(layoutAd.countdownTask, 1000L);
				}
				break;
			case 3 :
				DialogAdView dialogAd = (DialogAdView) controller.adWidget;
				double adWei = controller.adResponse.weight;
				try {
					if(!dialogAd.dialog.isShowing()) {
						dialogAd.dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					controller.onAdInvisible();
					controller.onLoadFailed();
					return;
				}
				dialogAd.dismissCount.set(0);
				// 开始倒计时
				if(adWei > 0.0) {
					dialogAd.countdown = (int) adWei;
					dialogAd.countdownView.setText(String.valueOf(dialogAd.countdown));
					dialogAd.countdownView.setVisibility(View.VISIBLE);
					dialogAd.mainHandler.postDelayed(dialogAd.countdownTask, 1000L);
				}
				break;
			case 4 :
				CountdownAdView countdownAd = (CountdownAdView)controller.adWidget;
				try {
					if(!countdownAd.dialog.isShowing()) {
						countdownAd.dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					controller.onAdInvisible();
					controller.onLoadFailed();
					return;
				}
				countdownAd.dismissCount.set(0);
				// Type 4 always starts its task and sets no countdown value here.
				countdownAd.mainHandler.postDelayed(countdownAd.countdownTask, 1000L);
				break;
		}
		if(null != controller.listener) {
			controller.listener.onAdSuccess();
		}
		HashMap sourceInfo = new HashMap();
		sourceInfo.put("advert_size", controller.adWidth+"*"+controller.adHeight);
		sourceInfo.put("user_agent",controller.adWidget.getUserAgent());
		new AdTracker(controller.activity,controller.adData.showTrackUrls,sourceInfo);
		
		// Only type 1 refreshes; for other types this returns without scheduling.
		controller.scheduleRefresh();
	}
	
	
}
