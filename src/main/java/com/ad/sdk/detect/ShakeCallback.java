package com.ad.sdk.detect;

/**
 * 摇一摇检测回调。
 */
public interface ShakeCallback {
	void onShake();
}
