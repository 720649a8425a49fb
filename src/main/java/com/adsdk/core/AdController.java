/*
 * Drives one ad slot from request to display and periodic refresh. The constructor picks a widget
 * class by ad type and computes the requested size in dip, and requestAd fires the first
 * AdRequestLauncher. onAdReceived stores the response and posts to ControllerHandler, which loads
 * the ad URL into the widget; onAdLoaded then posts to AdDisplayHandler, which shows the ad and
 * calls scheduleRefresh, and RefreshTask repeats the request. The handlers bind to the looper of
 * the thread that constructs the controller, so every posted result is handled on that thread. A
 * static AdLoader is shared by all controllers and picks the server before each request.
 */
package com.adsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.widget.LinearLayout;

import com.adsdk.core.listener.AdCallback;
import com.ad.sdk.model.AdInfo;
import com.ad.sdk.model.AdResponse;
import com.adsdk.core.util.DeviceInfo;
import com.adsdk.core.util.DisplayUtil;
import com.adsdk.core.util.NetworkUtil;
import com.a.a.h.AdEventListener;
import com.a.a.g.BaseAdView;
import com.a.a.g.CountdownAdView;
import com.a.a.g.DialogAdView;
import com.a.a.g.LayoutAdView;
import com.a.a.g.WebAdView;

import java.util.HashMap;

/**
 * 广告控制类
 *
 */
public final class AdController implements AdCallback,AdEventListener{
	/**
	 * 广告类型
	 */
	int adType = 0;
	
	/**
	 * Type 2 never touches the container, so null is accepted here.
	 */
	public static AdController createInterstitial(Activity activity,String slotId){
		return new AdController(activity,null, 2, 0,slotId);
	}
	
	/**
	 * Type 3 takes the whole screen converted to dip as its size.
	 */
	public static AdController createSplash(Activity activity,String slotId){
		return new AdController(activity,null, 3, 0,slotId);
	}
	
	public AdController(Activity activity,LinearLayout container,int adType,int sizeTier,String slotId){
		this.activity=activity;
		this.container = container;
		this.adType = adType;
		this.sizeTier = sizeTier;
		this.slotId = slotId;
		// The first controller creates the loader with its activity, and later controllers reuse
		// it.
		if(null==sharedLoader){
			sharedLoader = new AdLoader(activity);
		}
		sharedLoader.selectServer();
		DeviceInfo.init(this.activity,this.slotId);
		
		// Checked only once, here; while it is false, requestAd and RefreshTask do nothing.
		enabled = NetworkUtil.isAvailable(activity);
		
		screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
		/**
		 * 工厂方式创建对应的adwdight
		 */
		switch(this.adType){
			// Type 1 requires a non-null container. Its views are replaced by the widget, which
			// stays 0×0 until AdDisplayHandler sizes it.
			case 1 :
				adWidget = new WebAdView(this.activity, this);
				adWidget.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
				container.removeAllViews();
				container.addView(adWidget);
				int containerWidth = 0;
				int containerHeight = 0;
				// A WRAP_CONTENT or FILL_PARENT width means the screen width, and such a height
				// means a fixed 90 px. Explicit sizes take the larger of the measured and declared
				// values, since getWidth is 0 before layout. With no layout params both stay 0,
				// which fails the size check below.
				if(container.getLayoutParams() != null){
					if(container.getLayoutParams().width == LinearLayout.LayoutParams.WRAP_CONTENT
						||container.getLayoutParams().width == LinearLayout.LayoutParams.FILL_PARENT){
						containerWidth = screenWidth;
					}else{
						containerWidth = Math.max(container.getWidth(), container.getLayoutParams().width);
					}
					
					if(container.getLayoutParams().height == LinearLayout.LayoutParams.WRAP_CONTENT
						||container.getLayoutParams().height == LinearLayout.LayoutParams.FILL_PARENT){
						containerHeight = 90;
					}else{
						containerHeight =  Math.max(container.getHeight(), container.getLayoutParams().height);
					}
				}
				int actualWidth = DisplayUtil.px2dip(this.activity, containerWidth);
				int actualHeight = DisplayUtil.px2dip(this.activity, containerHeight);
				// Less than 150 dip wide or 10 dip tall marks the slot unusable; requests then
				// report onAdFailed instead of launching.
				if(actualWidth < 150||actualHeight < 10){
					  sizeValid  =false;
				}
				chooseBannerSize(actualWidth, sizeTier);
				break;
			case 2 : 
				adWidget = new LayoutAdView(this.activity, this);
				// A square of 580/640 of the shorter screen side; a 1080×1920 px screen gives
				// 1080*580/640 = 978 px before conversion to dip.
				int fixedInterstitialSize = Math.min(screenHeight, screenWidth)*580/640  ;
				adHeight = adWidth = DisplayUtil.px2dip(this.activity, fixedInterstitialSize);
				break;
			case 3 :
				adWidget = new DialogAdView(this.activity, this);
				computeFixedSize();
				break;
			case 4 :
				adWidget = new CountdownAdView(this.activity, this);
				computeFixedSize();
				break;
		}
		
		// Created here so refresh posts run on the constructing thread's looper.
		handler = new Handler();
		refreshTask = new RefreshTask(this);
	}
	
    /**
     * 重新计算banner的宽和高
     * @param width
     * @param sizeTier
     */
	private void chooseBannerSize(int width, int sizeTier) {
		// Picks the largest size that fits the width, dropping a tier at a time by recursion.
		// Example: width 500 with tier 0 goes default → 3 (500 < 728) → 2 (500 ≥ 468), giving
		// 468×60. Tier 1 always yields 320×50, whatever the width.
		switch (sizeTier) {
	     case 3:
	       if (width >= 728) {
	         adWidth =  728;
	         adHeight = 90;
	         return;
	       } // else - try next size down
	       chooseBannerSize(width, 2);
	       return;
	     case 2:
	       if (width >= 468) {
	         adWidth = 468;
	         adHeight = 60;
	         return;
	       } // else - try next size down
	       chooseBannerSize(width, 1);
	       return;
	     case 1:
	       // Safest choice, small size
	       adWidth = 320;
	       adHeight = 50;
	       return;
	     default:
	       // 其他值按最大尺寸处理
	       chooseBannerSize(width, 3);
	       return;
	   }
	   
	 }

	/**
	 * 是否可以发起广告请求
	 */
	boolean enabled = true;
	
	
	AdResponse adResponse;
	
	AdInfo adData;
	
	
	/**
	 * 是否自动刷新
	 */
	public boolean autoRefresh =true;
	
	/**
	 * Cleared by stopRefresh; while false, incoming ads are reported as failures and no refresh is
	 * scheduled.
	 */
	boolean active = true;
	boolean sizeValid = true;
	
	/**
	 * activity
	 */
	Activity activity;

	/**
	 * 显示用的adwidget
	 */
	BaseAdView adWidget;

	/**
	 * Milliseconds between refreshes; each response's weight replaces it.
	 */
	private long refreshDelay = 15000L;
	
	/**
	 * 服务器config的处理类，多个controller共用
	 */
	static AdLoader sharedLoader;

	//父布局
	LinearLayout container;
	
	int adWidth,adHeight;
	
	
	public com.otomod.sdk.listener.AdCallback listener;
	
	private Handler handler;
	private Runnable refreshTask;
	
	private boolean firstResume = true;
	
	/**
	 * Makes requestAd one-shot, so later requests come only from RefreshTask.
	 */
	private boolean firstRequest = true;

	private int sizeTier = 0;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private String slotId = null;
	
	@Override
	public final void onAdReceived(AdResponse response) {
		AdInfo item = response.getFirstItem();
		// An empty response is reported as a failure through resultHandler.
		if(item == null){
			resultHandler.sendEmptyMessage(1);
			return ;
		}
		stopShake();
		stopBlowDetect();
		HashMap trackParam = new HashMap();
		trackParam.put("advert_size", adWidth+"*"+adHeight);
		trackParam.put("user_agent", adWidget.getUserAgent());
		// Request tracking runs before the active check, so it happens even when the ad will not
		// be shown.
		new AdTracker(activity,item.requestTrackUrls,trackParam);
		if(!active) {
			resultHandler.sendEmptyMessage(1);
			return;
		}
		adResponse = response;

		adData = adResponse.getFirstItem();
		// The cast applies before the multiply: a weight of 30 gives 30000 ms, and 0 or less falls
		// back to 15000 ms.
		refreshDelay = (long) adResponse.weight * 1000L;
		if(refreshDelay <= 0){
			refreshDelay= 15000L;
		}
		// All four types post the same message, and ControllerHandler then loads adData.url into
		// the widget.
		switch(this.adType){
			case 2:
			case 4 :
			case 1 :
			case 3:
				resultHandler.sendEmptyMessage(2);
				break;
		}

	}

	public final void requestAd() {
		if(enabled) {
			sharedLoader.selectServer();
			if(firstRequest) {
				switch(adType){
					case 1 :
						if(sizeValid){
							// The first argument differs per type (100, 5, 4, 6), the same mapping
							// RefreshTask uses; type 2 passes adWidth for both sides, which equals
							// adHeight.
							new AdRequestLauncher(100, adWidth, adHeight, this,activity);
						}else{
							if(null!=listener)
							listener.onAdFailed();
						}
						break;
					case 2:
						new AdRequestLauncher(5, adWidth, adWidth, this,activity);
						break;
					case 3:
						new AdRequestLauncher(4, adWidth, adHeight, this,activity);
						break;
					case 4:
						new AdRequestLauncher(6, adWidth, adHeight, this,activity);
						break;
				}
				firstRequest = false;
			}
		}
	}
	
	@Override
	public final void onLoadFailed(){
	   resultHandler.sendEmptyMessage(1);
	}
	
	@Override
	public void onAdLoaded() {
		showHandler.sendEmptyMessage(0);
	}

	private void stopShake() {
		adWidget.updateShake(false);
	}
	
	private void stopBlowDetect(){
		adWidget.toggleBlowDetect(false);
	}
	
	@Override
	public void onAdClick() {
		if(null != listener) {
			listener.onClick();
		}
	}

	@Override
	public void onAdClosed() {
		stopRefresh();
		if(null!=listener) {
			listener.onClose();
		}
	}


	@Override
	public void onAdVisible() {
		active=true;
		if(null!=adData)
		adWidget.toggleBlowDetect(adData.shakeTimer != 0);
		// The first visibility event schedules no refresh; AdDisplayHandler schedules the first
		// one after the ad is shown.
		if(!firstResume) {
			scheduleRefresh();
		}
		firstResume = false;
	}

	@Override
	public void onAdInvisible() {
		stopRefresh();
	}

	private Handler resultHandler = new ControllerHandler(AdController.this);
	
	private Handler showHandler = new AdDisplayHandler(AdController.this);
	
	void scheduleRefresh() {
		// Only type 1 refreshes, and only after the first request. Removing pending callbacks
		// first keeps at most one refresh queued.
		if(adType == 1 && autoRefresh&& active && !firstRequest) {
			handler.removeCallbacks(refreshTask);
			handler.postDelayed(refreshTask, refreshDelay);
		}
	}
	

	private void stopRefresh() {
		stopShake();
		stopBlowDetect();
		// Clearing active makes onAdReceived and AdDisplayHandler reject ads until onAdVisible
		// runs again.
		active = false;
		handler.removeCallbacks(refreshTask);
	}
	
	/**
	 * Types 3 and 4 use the full screen size in dip.
	 */
	private void computeFixedSize(){
		adWidth = DisplayUtil.px2dip(activity,screenWidth);
		adHeight = DisplayUtil.px2dip(activity,screenHeight);
	}
}
