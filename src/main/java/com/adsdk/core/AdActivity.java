/*
 * Hosts a full-screen ad page in an AdWebView set up from the launching Intent, and runs a
 * photo-recognition round trip for that page. onCreate reads the extras and either loads the URL
 * into the web view or hands it to an external viewer. A camera result with request code 101
 * uploads the captured image through ImageUploadClient, whose reply goes to RecognizeHandler.
 * RecognizeHandler starts an IdentifyRequest, whose CaptureCallback posts to CaptureHandler, which
 * may load a new URL into adView. Both handlers are built when the instance is created, before
 * onCreate, so they exist whenever these callbacks run.
 */
package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ad.sdk.config.FloatConstants;
import com.ad.sdk.model.AdInfo;
import com.adsdk.core.net.ImageUploadClient;
import com.adsdk.core.net.UploadClient;
import com.a.a.f.DeviceInfoCollector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AdActivity extends Activity{
	
	/*
	 * 广告类型
	 */
	private static int adType = 0;
	/**
	 * Image from the most recent camera result; onDestroy deletes it.
	 */
	private File captureFile;
	//广告url
	private static String url = "http://www.ads.example";
	//广告实例
	private AdInfo advert;
	
	AdWebView adView;
	
	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
	
	private String advertId = "";
	
	/**
	 * 图片识别回调
	 */
	ArrayList idnCallbacks ;
	
	/**
	 * Passed to AdWebView and, on a back press, to AdTracker; never null after onCreate.
	 */
	private ArrayList clzCallbacks;
	/**
	 * 拍照
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked, so an upload starts whenever a file exists at the capture
		// path.
		switch(requestCode){
			//照相请求
			case 101:
				if(null!=captureFile&&captureFile.exists()){
					captureFile.delete();
				}
				captureFile = new File(FloatConstants.captureImagePath);
				String fileName = "";
				if(captureFile.exists()) {
					try {
						// The upload result goes to recognizeHandler, which drives the recognition
						// flow.
						UploadClient client = new ImageUploadClient(this,recognizeHandler);
						
						client.setLoadingMessage("图片上传中，请稍候...");
						// Request fields are the file path and name, the ad id from the Intent,
						// the device IMSI, the platform name and the OS release string.
						HashMap requestParams = new HashMap();
						fileName = captureFile.getName();
						DeviceInfoCollector deviceInfoCollector = DeviceInfoCollector.getInstance(this);
						requestParams.put("captrueImagePath", captureFile.getAbsolutePath());
						requestParams.put("filename", fileName);
						requestParams.put("id", advertId);
						requestParams.put("imsi", deviceInfoCollector.getImsi());
						requestParams.put("type", "Android");
						requestParams.put("version", Build.VERSION.RELEASE);
						client.upload(requestParams);
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure while building or starting the upload shows a retry toast
						// instead of propagating.
						Toast.makeText(AdActivity.this, "图片上传失败，请重试", Toast.LENGTH_LONG).show();
					}
				} 
				break;
		}
	}

	Handler captureHandler = new CaptureHandler(AdActivity.this);
	
	private Handler recognizeHandler = new RecognizeHandler(AdActivity.this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = this.getIntent();
		if (null != i) {
			adType = i.getIntExtra("type", 0);
			AdActivity.url = i.getStringExtra("url");
			advertId = i.getStringExtra("advertId");
			idnCallbacks  = i.getStringArrayListExtra("idn_callback");
			clzCallbacks = i.getStringArrayListExtra("clz_callback");
			/**
			 * 广告实体
			 */
			try{
			// A missing or wrongly typed extra leaves advert null, and the view's adInfo is then
			// left unset.
			advert = (AdInfo)i.getSerializableExtra("advertObj");
			}catch (Exception e) {
			}
		}
		// Missing lists are replaced with empty ones, so AdWebView, IdentifyRequest and AdTracker
		// always receive a non-null list.
		if(null == idnCallbacks){
			idnCallbacks = new ArrayList();
		}
		
		if(null == clzCallbacks){
			clzCallbacks = new ArrayList();
		}
		
		adView = new AdWebView(this,clzCallbacks);
		if(null!=advert){
			adView.adInfo = advert;
		}
		setContentView(adView);
		// Type 3 opens the URL in an external viewer through ACTION_VIEW, and types 0–2 and 4–7
		// load it into adView. Any other value loads nothing and leaves the view blank.
		switch (adType){
			case 0:
				adView.loadAd(url);
				break;
			case 1:
				adView.loadAd(url);
				break;
			case 2:
				adView.loadAd(url);
				break;
			case 3://用浏览器打开
				Uri uri = Uri.parse(url);  
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			break;
			case 4:
				adView.loadAd(url);
				break;
			case 5:
				adView.loadAd(url);
				break;
			case 6:
				adView.loadAd(url);
				break;
			case 7:
				adView.loadAd(url);
				break;
		}
	}

	/**
	 * 销毁时删除拍照文件
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null!=captureFile&&captureFile.exists()){
			captureFile.delete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press constructs a tracker with the close callbacks; the event still goes to
		// super, so the activity closes as usual.
		if(keyCode == KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN ) {
			new AdTracker(AdActivity.this,clzCallbacks,null);
		}
		return super.onKeyDown(keyCode, event);
	}


}
