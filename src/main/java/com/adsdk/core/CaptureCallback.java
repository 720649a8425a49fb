/*
 * Relays the IdentifyRequest result to the activity's CaptureHandler: message 1 carries the first
 * item's URL, and message 0 signals failure.
 */
package com.adsdk.core;

import android.os.Message;
import android.text.TextUtils;

import com.adsdk.core.listener.AdCallback;
import com.ad.sdk.model.AdInfo;
import com.ad.sdk.model.AdResponse;

final class CaptureCallback implements AdCallback{

	final AdActivity activity;

	CaptureCallback(AdActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onAdReceived(AdResponse response) {
		// An empty item list posts nothing, so no failure toast appears.
		if(response.items.size()>0) {
			AdInfo item = (AdInfo) response.items.get(0);
			String url = item.url;
			Message msg = new Message();
			msg.what = 1;
			// A null URL is sent as an empty string, which CaptureHandler ignores.
			msg.obj = TextUtils.isEmpty(url)?"":url;
			activity.captureHandler.sendMessage(msg);
		}
	}

	@Override
	public void onLoadFailed() {
		activity.captureHandler.sendEmptyMessage(0);
	}
}
