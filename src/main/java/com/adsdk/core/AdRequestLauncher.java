package com.adsdk.core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.a.a.f.DeviceInfoCollector;
import com.ad.sdk.http.HttpClient;
import com.ad.sdk.http.HttpResponse;
import com.ad.sdk.model.AdInfo;
import com.ad.sdk.model.AdResponse;
import com.ad.sdk.model.RequestParams;
import com.adsdk.core.listener.AdCallback;
import com.adsdk.core.util.DeviceInfo;
import com.adsdk.core.util.NetworkUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 按展示类型与尺寸请求广告：在调用线程收集设备参数，在后台线程发送请求，结果在主线程回调。
 */
final class AdRequestLauncher implements Runnable {
	static final String SDK_VERSION = "1.0";

	private final RequestParams params = new RequestParams();
	private final AdCallback callback;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	AdRequestLauncher(int showType, int width, int height, AdCallback callback, Activity activity) {
		this.callback = callback;
		DeviceInfoCollector device = DeviceInfoCollector.getInstance(activity);
		params.apiKey = DeviceInfo.apiKey;
		params.showTypeValue = showType;
		params.dateCreation = System.currentTimeMillis();
		params.advertSize = width + "*" + height;
		params.advertSource = activity.getPackageName();
		params.imei = device.getImei();
		params.macAddress = device.getMacAddress();
		params.platform = "Android";
		params.sdkVersion = SDK_VERSION;
		params.deviceBrand = Build.BRAND;
		params.model = Build.MODEL;
		params.osVersion = Build.VERSION.RELEASE;
		params.imsi = device.getImsi();
		params.openudid = DeviceInfo.openudid;
		params.net = NetworkUtil.getNetType(activity);
		params.deviceWidth = DeviceInfoCollector.getScreenWidth();
		params.deviceHeight = DeviceInfoCollector.getScreenHeight();
		params.language = Locale.getDefault().getLanguage();
		params.countryCode = Locale.getDefault().getCountry();
		params.timezone = TimeZone.getDefault().getID();
		String operator = device.getNetworkOperator();
		params.mcc = operator.length() >= 3 ? operator.substring(0, 3) : "";
		params.mnc = operator.length() > 3 ? operator.substring(3) : "";
		// 基站位置需要定位权限，SDK 不读取。
		params.lac = "";
		params.cid = "";
		new Thread(this).start();
	}

	public final void run() {
		AdResponse adResponse = null;
		try {
			String query = params.toString();
			String url = ApiConstants.AD_LIST_URL + (ApiConstants.AD_LIST_URL.indexOf('?') >= 0 ? "&" : "?") + query
					+ "&sign=" + md5(query + ApiConstants.SIGN_KEY);
			HttpResponse response = HttpClient.request(url);
			if (response.status == HttpResponse.Status.SUCCESS && !TextUtils.isEmpty(response.body)) {
				adResponse = parse(new JSONObject(response.body));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		final AdResponse result = adResponse;
		mainHandler.post(new Runnable() {
			public void run() {
				if (result != null) {
					callback.onAdReceived(result);
				} else {
					callback.onLoadFailed();
				}
			}
		});
	}

	private static AdResponse parse(JSONObject json) throws Exception {
		AdResponse response = new AdResponse();
		response.timestamp = json.optLong("timestamp");
		response.weight = json.optDouble("weight", 0);
		JSONArray ads = json.optJSONArray("ads");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject a = ads.getJSONObject(i);
			AdInfo info = new AdInfo();
			info.advertId = a.optString("advert_id");
			info.type = a.optInt("type");
			info.url = a.optString("url");
			info.shake = a.optInt("shake");
			info.shakeTimer = a.optInt("shake_timer");
			info.requestTrackUrls = strings(a.optJSONArray("request_track"));
			info.showTrackUrls = strings(a.optJSONArray("show_track"));
			info.clickTrackUrls = strings(a.optJSONArray("click_track"));
			info.closeTrackUrls = strings(a.optJSONArray("close_track"));
			info.identifyUrls = strings(a.optJSONArray("identify"));
			response.items.add(info);
		}
		return response;
	}

	private static ArrayList<String> strings(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
