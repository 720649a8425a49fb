package com.adsdk.core.net;

import android.content.Context;
import android.os.Handler;

import com.ad.sdk.model.ExtraInfo;
import com.adsdk.core.ApiConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 上传拍下的图片做识别；结果的 data 中 "scanInfos" 为识别出的 ExtraInfo 列表。
 */
public final class ImageUploadClient extends UploadClient {

	public ImageUploadClient(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected String getUrl() {
		return ApiConstants.BASE_URL + "api/image.upload";
	}

	@Override
	protected String getFileKey() {
		return "captrueImagePath";
	}

	@Override
	protected UploadResult parse(String body) throws Exception {
		JSONObject json = new JSONObject(body);
		UploadResult result = new UploadResult();
		result.code = json.optInt("code");
		result.message = json.optString("message");
		ArrayList scanInfos = new ArrayList();
		JSONObject data = json.optJSONObject("data");
		JSONArray scans = data == null ? null : data.optJSONArray("scanInfos");
		for (int i = 0; scans != null && i < scans.length(); i++) {
			ExtraInfo info = new ExtraInfo();
			info.matchedId = scans.getJSONObject(i).optString("matched_id");
			scanInfos.add(info);
		}
		result.data.put("scanInfos", scanInfos);
		return result;
	}
}
