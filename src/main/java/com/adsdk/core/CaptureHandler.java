/*
 * Acts on recognition results on the activity's thread, either loading the returned page or
 * showing a failure toast.
 */
package com.adsdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

final class CaptureHandler extends Handler {
			
			final AdActivity activity;

			
			CaptureHandler(AdActivity activity){
				this.activity = activity;
			}
			
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 1:
						/**
						 * 图片识别完成
						 */
						String url = (String) msg.obj;
						if(!TextUtils.isEmpty(url)) {
							// Stored in the Intent so later reads of the "url" extra see the
							// recognized page.
							activity.getIntent().putExtra("url", url);
							activity.adView.loadAd(url);
						}
						break;
					case 0:
						Toast.makeText(activity, "图片识别失败，请重试.", Toast.LENGTH_LONG).show();
						break;
				}
			}
		}
