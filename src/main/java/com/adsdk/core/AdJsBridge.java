package com.adsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.ad.sdk.config.FloatConstants;

import java.io.File;
import java.util.ArrayList;

/**
 * 落地页的 JavaScript 接口（window.otoad）。
 */
final class AdJsBridge {
	private final Activity activity;
	private final ArrayList closeTrackUrls;

	AdJsBridge(Activity activity, ArrayList closeTrackUrls) {
		this.activity = activity;
		this.closeTrackUrls = closeTrackUrls;
	}

	/**
	 * 打开相机拍照，照片存到 SDK 目录下的新文件；AdActivity 在请求码 101 的结果里上传它。
	 */
	@JavascriptInterface
	public void capture() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				File dir = new File(FloatConstants.sdkDirectory);
				dir.mkdirs();
				File photo = new File(dir, "oto_" + System.currentTimeMillis() + ".jpg");
				FloatConstants.captureImagePath = photo.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
				activity.startActivityForResult(intent, 101);
			}
		});
	}

	/**
	 * 发送关闭监测并关闭落地页。
	 */
	@JavascriptInterface
	public void close() {
		new AdTracker(activity, closeTrackUrls, null);
		activity.finish();
	}
}
