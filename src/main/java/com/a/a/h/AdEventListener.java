package com.a.a.h;

/**
 * 광고뷰가 컨트롤러에 알리는 이벤트. AdController가 구현한다.
 */
public interface AdEventListener {
	/** 광고 페이지 로딩 완료. */
	void onAdLoaded();

	/** 광고창이 닫힘. */
	void onAdClosed();

	/** 광고뷰가 보이게 됨. */
	void onAdVisible();

	/** 광고뷰가 보이지 않게 됨. */
	void onAdInvisible();

	/** 광고 페이지의 링크를 눌렀음. */
	void onAdClick();
}
