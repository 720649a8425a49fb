package com.otomod.sdk.listener;

/**
 * 广告结果回调，由使用方赋给 AdController.listener。
 */
public interface AdCallback {
	void onAdSuccess();

	void onAdFailed();

	void onClose();

	void onClick();
}
