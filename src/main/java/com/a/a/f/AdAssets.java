package com.a.a.f;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.InputStream;

/**
 * 앱의 assets에 들어 있는 SDK 이미지를 읽는다.
 */
public final class AdAssets {
	/**
	 * @return assets의 이미지, 없거나 읽지 못하면 null.
	 */
	public static BitmapDrawable getBitmapDrawable(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
