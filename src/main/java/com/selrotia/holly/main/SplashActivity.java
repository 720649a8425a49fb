/*
 * Shows a full-screen splash ad over the app logo and opens MainActivity when the ad closes. A
 * successful ad load hides the logo, and the error and click callbacks do nothing. The back key is
 * swallowed, so the user cannot leave during the splash.
 */
package com.selrotia.holly.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.adsmogo.splash.AdsMogoSplash;
import com.adsmogo.splash.AdsMogoSplashListener;
import com.adsmogo.util.AdsMogoSplashMode;
import com.selrotia.holly.R;
import com.selrotia.holly.base.BaseActivity;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		final LinearLayout wrapper = (LinearLayout) findViewById(R.id.logo_container);

		final AdsMogoSplash adsmogo = new AdsMogoSplash(this, "YOUR_ADSMOGO_APP_KEY", AdsMogoSplashMode.FULLSCREEN);
		adsmogo.setAdsMogoSplashListener(new AdsMogoSplashListener() {
			@Override
			public void onSplashSucceed() {// get ad success.
				wrapper.setVisibility(View.GONE);// hide app logo.
			}

			@Override
			public void onSplashError(String message) {
			}

			@Override
			public void onSplashClose() {
				Intent intent = new Intent(SplashActivity.this, MainActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so back from MainActivity does
				// not return here.
				finish();
			}

			@Override
			public void onSplashClickAd(String platform) {
			}

			@Override
			public void onSplashRealClickAd(String platform) {
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key; other keys go to the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
