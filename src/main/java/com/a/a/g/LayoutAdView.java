/*
 * Shows a web ad as a centered square over a translucent dialog, with a close button at top right
 * and a hidden countdown label at bottom left inside the square. The square's side comes from
 * screen sizes read from DeviceInfoCollector, which is initialised first. The square is an
 * AdContainerLayout whose window visibility drives onWindowVisible and stopCountdown.
 * LayoutCountdownTask ticks countdown on mainHandler and dismisses at zero. Any dismissal reaches
 * the listener as onAdClosed, and shake and blow messages go to messageHandler.
 */
package com.a.a.g;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import com.adsdk.core.AdWebViewClient;
import com.a.a.f.AdAssets;
import com.a.a.f.DeviceInfoCollector;
import com.a.a.h.AdEventListener;
import com.a.a.h.AdVisibilityListener;

/**
 * Dialog 기반 AdView class 이다.
 * 
 */
public final class LayoutAdView extends BaseAdView implements AdVisibilityListener {
	public Dialog dialog;
	
	WebView webView;

	public Handler mainHandler;
	
	/**
	 * Counts VISIBLE events of the square's window. From the second one on, onWindowVisible
	 * dismisses the dialog.
	 */
	public AtomicInteger dismissCount = new AtomicInteger(0);
	
	Handler messageHandler = new LayoutMessageHandler(this);
	
	public TextView countdownView;
	/**
	 * Starts at 0 and must be set above 0 before countdownTask is posted, because each run
	 * decrements before it checks for zero.
	 */
	public int countdown;
	public Runnable countdownTask;
	
	public LayoutAdView(Activity activity, AdEventListener listener) {
		super(activity);

		this.listener = listener;

		mainHandler = new Handler(Looper.getMainLooper());

		// DeviceInfoCollector 의 화면 정보를 설정
		DeviceInfoCollector.init(activity);

		// 광고창 크기 결정 - 정사각형을 유지해야하므로 적은쪽을 기준으로 한다. 
		int adSize = Math.min(
				DeviceInfoCollector.getScreenHeight(), 
				DeviceInfoCollector.getScreenWidth()
				) * 580/640;

		webView = new WebView(activity);
		webView.setWebChromeClient(new LayoutChromeClient(this));
		webView.setWebViewClient(new AdWebViewClient(activity, this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);


		// Full-window outer layout that becomes the dialog's content. The square is centered in
		// it, and the space around the square shows the translucent theme.
		RelativeLayout layout = new RelativeLayout(activity);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		userAgent = webView.getSettings().getUserAgentString();

    	// Holds the web view, the close button and the countdown label. Its window visibility
    	// calls onWindowVisible and stopCountdown here.
    	RelativeLayout container = new AdContainerLayout(activity, this);
		// The square is adSize on each side: the smaller screen edge times 580/640 in integer
		// math. A 1080x1920 screen gives 1080*580/640 = 978 px.
		RelativeLayout.LayoutParams htmlParam = new RelativeLayout.LayoutParams(adSize, adSize);
		htmlParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(container, htmlParam);
		


		ImageView closeButton = new ImageView(activity);
		
		
		BitmapDrawable drawable = AdAssets.getBitmapDrawable(getContext(), "oto_close_ad.png");

		// 30 dp in pixels for the close button and the countdown circle.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());
		
		closeButton.setBackgroundDrawable(drawable);
		
		// A click dismisses the dialog, which then reports onAdClosed.
		closeButton.setOnClickListener(new LayoutCloseListener(this));
		
		countdownView = new TextView(activity);
		
		int color = Color.parseColor("#70000000");
		

		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(color);
		bg.setSize(size, size);
		
		countdownView.setBackgroundDrawable(bg);
		countdownView.setText("");
		countdownView.setTextColor(Color.WHITE);
		countdownView.setTextSize(14);
		countdownView.setGravity(Gravity.CENTER);
		// Hidden until other code sets a value and visibility. LayoutCountdownTask only writes the
		// text.
		countdownView.setVisibility(View.GONE);		

		//
		// 광고 컨텐츠 뷰는 센터 정렬
		//
    	RelativeLayout.LayoutParams cParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	cParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    	container.addView(webView, cParam);
    	
		//
		// 닫기 버튼 - 우측 상단 정렬
		//
		RelativeLayout.LayoutParams buttonParam = new RelativeLayout.LayoutParams(size, size);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		container.addView(closeButton, buttonParam);

		//
		// countdown view 좌측 하단 정렬
		//
		RelativeLayout.LayoutParams cdparam = new RelativeLayout.LayoutParams(size, size);
		cdparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cdparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These margins are raw pixels, not dp.
		cdparam.setMargins(5, 5, 5, 5);
	
		container.addView(countdownView, cdparam);
		
		// The translucent theme lets the screen behind show around the square. The dialog is
		// cancelable by default, so the back key can also dismiss it.
		dialog = new Dialog(activity, android.R.style.Theme_Translucent);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // The content is the outer layout, not the container, so the square stays centered.
	    dialog.setContentView(layout);
		dialog.setOnDismissListener(new LayoutDismissListener(this));
		
		countdownTask = new LayoutCountdownTask(this);
	}
	

	@Override
	public final void loadAd(String adURL) {
		// Cleared so LayoutChromeClient reports onAdLoaded once for this URL.
		pageLoaded = false;
		webView.loadUrl(adURL);
	}

	@Override
	public final void onWindowVisible() {
		// Opening the dialog sets the count to 1 with no effect. The second VISIBLE event sets it
		// to 2 and dismisses.
		if (dismissCount.incrementAndGet() > 1) {//open / close
			try{
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
	
	@Override
	public final void stopCountdown() {
		// Pauses the countdown while the square's window is hidden. The countdown value is kept.
		mainHandler.removeCallbacks(countdownTask);
	}
	
	@Override
	public final Handler getHandler() {
		return messageHandler;
	}	

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// Turns shake listening off whenever this view's window is not VISIBLE.
		if (visibility != View.VISIBLE) {
			updateShake(false);
		}
	}
}
