/*
 * Forwards a detected shake to the owning ad view as message 10 on its handler, skipped when
 * getHandler returns null.
 */
package com.a.a.g;

import com.ad.sdk.detect.ShakeCallback;

final class ShakeCallbackImpl implements ShakeCallback {
	final BaseAdView owner;
	
	ShakeCallbackImpl(BaseAdView baseAdView) {
		this.owner = baseAdView;
	}
	
	@Override
	public final void onShake() {
		
		// getHandler is abstract, so the subclass decides which handler, if any, gets the message.
		if (this.owner.getHandler() != null) {
			this.owner.getHandler().sendEmptyMessage(10);
		}
	}
}
