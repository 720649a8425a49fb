package com.a.a.h;

/**
 * AdContainerLayout의 창 가시성 변화를 받는 광고뷰.
 */
public interface AdVisibilityListener {
	/** 창이 VISIBLE이 됨. */
	void onWindowVisible();

	/** 창이 INVISIBLE 또는 GONE이 됨. */
	void stopCountdown();
}
