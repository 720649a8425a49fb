package com.adsdk.core.util;

import android.content.Context;

/**
 * px 与 dip 换算。
 */
public final class DisplayUtil {
	public static int px2dip(Context context, float px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}
}
