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
		
		controller.adWidget.updateShake(controller.adData.shake != 0);
		controller.adWidget.toggleBlowDetect(controller.adData.shakeTimer != 0);
		switch(controller.adType){
			case 1 :
				 int realAdWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, controller.adWidth,
		                 controller.activity.getResources().getDisplayMetrics());
		                 int realAdHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, controller.adHeight,
		                 controller.activity.getResources().getDisplayMetrics());
		                 LinearLayout.LayoutParams parmas = new LinearLayout.LayoutParams(realAdWidth,realAdHeight);
		                 controller.adWidget.setLayoutParams(parmas);
		                 controller.container.getLayoutParams().height = realAdHeight;
		                 controller.container.setGravity(Gravity.CENTER);
		                 controller.container.requestLayout();
				break;
			case 2 :
				LayoutAdView layA = (LayoutAdView)controller.adWidget;
				double adWeight = controller.adResponse.weight;
				try {
					if(!layA.dialog.isShowing()) {
						layA.dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					controller.onAdInvisible();
					controller.onLoadFailed();
					return;
				}
				layA.dismissCount.set(0);
				// 开始倒计时
				if(adWeight > 0.0) {
					layA.countdown = (int) adWeight;
					layA.countdownView.setText(String.valueOf(layA.countdown));
					layA.countdownView.setVisibility(View.VISIBLE);
					layA.mainHandler.postDelayed(layA.countdownTask, 1000L);
				}
				break;
			case 3 :
				DialogAdView dia = (DialogAdView) controller.adWidget;
				double adWei = controller.adResponse.weight;
				try {
					if(!dia.dialog.isShowing()) {
						dia.dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					controller.onAdInvisible();
					controller.onLoadFailed();
					return;
				}
				dia.dismissCount.set(0);
				// 开始倒计时
				if(adWei > 0.0) {
					dia.countdown = (int) adWei;
					dia.countdownView.setText(String.valueOf(dia.countdown));
					dia.countdownView.setVisibility(View.VISIBLE);
					dia.mainHandler.postDelayed(dia.countdownTask, 1000L);
				}
				break;
			case 4 :
				CountdownAdView ca = (CountdownAdView)controller.adWidget;
				try {
					if(!ca.dialog.isShowing()) {
						ca.dialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					controller.onAdInvisible();
					controller.onLoadFailed();
					return;
				}
				ca.dismissCount.set(0);
				ca.mainHandler.postDelayed(ca.countdownTask, 1000L);
				break;
		}
		if(null != controller.listener) {
			controller.listener.onAdSuccess();
		}
		HashMap sourceInfo = new HashMap();
		sourceInfo.put("advert_size", controller.adWidth+"*"+controller.adHeight);
		sourceInfo.put("user_agent",controller.adWidget.getUserAgent());
		new AdTracker(controller.activity,controller.adData.showTrackUrls,sourceInfo);
		
		controller.scheduleRefresh();
	}
	
	
}
