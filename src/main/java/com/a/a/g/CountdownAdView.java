/*
 * Shows a web ad in a full-screen dialog that the back key cannot close, with a round label
 * counting down from 5 in one-second steps. The constructor puts the WebView and the label inside
 * an AdContainerLayout, whose window visibility calls onWindowVisible and stopCountdown here.
 * CountdownTask decrements the shared countdown field on mainHandler and dismisses the dialog at
 * zero. CountdownDismissListener then reports onAdClosed. Shake and blow messages arrive on
 * messageHandler, which calls into the page.
 */
package com.a.a.g;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

import com.adsdk.core.AdWebViewClient;
import com.a.a.h.AdEventListener;
import com.a.a.h.AdVisibilityListener;

/**
 * Dialog 기반 AdView class 이다.
 * 
 *
 */
public final class CountdownAdView extends BaseAdView implements AdVisibilityListener {
	public Dialog dialog;
	
	WebView webView;
	public Handler mainHandler;
	/**
	 * Counts VISIBLE events from the container's window. The first one is let through, and from
	 * the second on the dialog is dismissed.
	 */
	public AtomicInteger dismissCount = new AtomicInteger(0);
	/**
	 * Seconds left. CountdownTask decrements before it writes the label, so 5 is shown only until
	 * the first run.
	 */
	int countdown = 5;
	
	TextView countdownView;
	
	/**
	 * Returned by getHandler, so the shake callback and the blow detector in BaseAdView post their
	 * messages here.
	 */
	Handler messageHandler = new CountdownMessageHandler(this);
	
	/**
	 * Posted on mainHandler. The same instance reposts itself, so removing it once stops the whole
	 * chain.
	 */
	public Runnable countdownTask;
		
	public CountdownAdView(Activity activity, AdEventListener listener) {
		super(activity);

		this.listener = listener;

		mainHandler = new Handler(Looper.getMainLooper());

		webView = new WebView(activity);
		webView.setWebChromeClient(new CountdownChromeClient(this));
		webView.setWebViewClient(new AdWebViewClient(activity, this));

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);


		userAgent = webView.getSettings().getUserAgentString();

		// 30 dp converted to pixels for the countdown circle. At density 2.0 this is 60 px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, activity.getResources().getDisplayMetrics());

		countdownView = new TextView(activity);
		
		int color = Color.parseColor("#70000000");
				
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(color);
		bg.setSize(size, size);
		
		countdownView.setBackgroundDrawable(bg);
		countdownView.setText(String.valueOf(countdown));
		countdownView.setTextColor(Color.WHITE);
		countdownView.setTextSize(14);
		countdownView.setGravity(Gravity.CENTER);
		
    	// Its window visibility drives onWindowVisible and stopCountdown.
    	RelativeLayout container = new AdContainerLayout(activity, this);

    	container.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    	RelativeLayout.LayoutParams htmlParam = new RelativeLayout.LayoutParams(
    			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		container.addView(webView, htmlParam);
		
		RelativeLayout.LayoutParams cdparam = new RelativeLayout.LayoutParams(size, size);
		cdparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		cdparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// These margins are raw pixels, unlike size, which is converted from dp.
		cdparam.setMargins(5, 5, 5, 5);
		
		container.addView(countdownView, cdparam);
		
		
		dialog = new Dialog(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(container);
	    // The back key does not close this dialog, so it closes only through dismiss().
	    dialog.setCancelable(false);
		// Any dismissal, whether from the countdown or a repeated window show, is reported as
		// onAdClosed.
		dialog.setOnDismissListener(new CountdownDismissListener(this));
		

		countdownTask = new CountdownTask(this);
	}
	

	@Override
	public final void loadAd(String adURL) {
		// Cleared so the chrome client reports onAdLoaded once for this URL.
		pageLoaded = false;
		webView.loadUrl(adURL);
	}

	@Override
	public final void onWindowVisible() {
		// The dialog opening brings the count to 1 and nothing happens. The next VISIBLE event
		// brings it to 2 and dismisses the dialog.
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
		// Runs when the container's window is hidden. It drops the pending tick, so the count
		// keeps its value instead of reaching zero while unseen.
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
