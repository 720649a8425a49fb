/*
 * Handles the image-upload reply and starts the identify request that follows it. A 200 reply with
 * scan entries sends identify type 4 with the first usable matchedId. An empty scan list or a code
 * other than 200 calls captureFailure() in the page and sends type 5 with matched id "0". Either
 * way the answer goes through CaptureCallback to CaptureHandler.
 */
package com.adsdk.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.ad.sdk.model.ExtraInfo;
import com.adsdk.core.net.UploadResult;

import java.util.ArrayList;
import java.util.HashMap;

final class RecognizeHandler extends Handler {
	
	final AdActivity activity;

	
	RecognizeHandler(AdActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		String identifyValue = "";
		switch(msg.what) {
			case 1:
				UploadResult result = (UploadResult) msg.obj;
				if(result.code==200) {
					ArrayList scans = (ArrayList) result.data.get("scanInfos");
					if(scans.size()>0) {
						for(int i=0;i<scans.size();i++){
							ExtraInfo info = (ExtraInfo) scans.get(i);
							// Entries with an empty id or the literal text "null" are skipped; if
							// none qualifies, type 4 is still sent with an empty id.
							if(!TextUtils.isEmpty(info.matchedId)&&!"null".equals(info.matchedId)){
								identifyValue = info.matchedId;
								break;
							}
						}
						Toast.makeText(activity, "图片识别中，请稍候...", Toast.LENGTH_SHORT).show();
						HashMap requestParams = new HashMap();
						requestParams.put("identify_type", "4");
						requestParams.put("matched_id", identifyValue);
						new IdentifyRequest(activity,
								activity.idnCallbacks, requestParams,new CaptureCallback(activity));
					} else {
						activity.adView.loadAd("javascript:captureFailure()");
						HashMap requestParams = new HashMap();
						requestParams.put("identify_type", "5");
						requestParams.put("matched_id", "0");
						new IdentifyRequest(activity,
								activity.idnCallbacks, requestParams,new CaptureCallback(activity));
						Toast.makeText(activity, "图片识别失败，请重试.", Toast.LENGTH_LONG).show();
					}
				}else{
					activity.adView.loadAd("javascript:captureFailure()");
					HashMap requestParams = new HashMap();
					requestParams.put("identify_type", "5");
					requestParams.put("matched_id", "0");
					new IdentifyRequest(activity,
							activity.idnCallbacks, requestParams,new CaptureCallback(activity));
					// The toast shows the server's message text.
					Toast.makeText(activity,result.message , Toast.LENGTH_LONG).show();
				}
				break;
		}
	}
}
