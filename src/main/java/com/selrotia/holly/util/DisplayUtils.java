/*
 * Static lookups of display sizes and theme dimensions in pixels, plus toast shortcuts. Each call
 * reads the context's current resources, so the values follow the configuration in force at call
 * time, such as rotation.
 */
package com.selrotia.holly.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.widget.Toast;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The platform's status_bar_height dimension, or 0 where it has none.
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the name is absent, which this check turns into a height of
        // 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The theme's actionBarSize in pixels.
     */
    public static int getActionBarHeight(Context context) {
        TypedArray a = context.obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        // Defaults to 0 when the theme lacks the attribute.
        int height = a.getDimensionPixelSize(0, 0);
        // Hands the TypedArray back to the framework, which must happen only after the read.
        a.recycle();
        return height;
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density and the cast truncates. For example, at
        // density 1.5, 10 dp gives 15 and 3 dp gives 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The first back press of the two that exit.
     */
    public static void showExitToast(Context context) {
        Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT).show();
    }
}
