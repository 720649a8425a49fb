package com.a.a.g;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.a.a.h.AdVisibilityListener;

/**
 * Reports changes in its window's visibility to the owning ad view.
 */
public final class AdContainerLayout extends RelativeLayout {
	
	private AdVisibilityListener visibilityListener;
	
	public AdContainerLayout(Context context, AdVisibilityListener visibilityListener) {
		super(context);
		
		this.visibilityListener = visibilityListener;
	}

	@Override
	protected final void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// VISIBLE calls onWindowVisible, while INVISIBLE or GONE calls stopCountdown. With a null
		// listener the events are ignored.
		if (visibilityListener != null) {
			if (visibility == View.VISIBLE) {
				visibilityListener.onWindowVisible();
			} else {
				visibilityListener.stopCountdown();
			}
		}
	}
}
