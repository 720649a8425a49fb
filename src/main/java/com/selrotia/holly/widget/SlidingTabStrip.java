/*
 * Lays out the tab views in a row and draws a colored indicator under the selected tab, a bottom
 * border and dividers between tabs. The owner calls setScrollPosition as the pager moves. onDraw
 * then slides the indicator's edges, and blends its color, between the current tab and the next
 * one in proportion to the offset. Colors come from colorizer when it is set, or from the default
 * palette otherwise.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 滑动切换
 */
 final class SlidingTabStrip extends LinearLayout {
	 /**
	  * Holds one indicator color and one divider color taken from the theme's foreground at low
	  * alpha. colorizer overrides it when set.
	  */
	 final PaletteTabColorizer defaultColorizer;
	private final int bottomBorderThickness;
	private final Paint bottomBorderPaint;
	private final int selectedIndicatorThickness;
	private final Paint selectedIndicatorPaint;

	SlidingTabLayout.TabColorizer colorizer;
	private final int dividerColor;
	private final float dividerHeight;
	private final Paint dividerPaint;

	private int indicatorPadding;

	private int selectedPosition;
	private float positionOffset;

	SlidingTabStrip(Context context) {
		super(context, null);
		// LinearLayout skips onDraw unless this is cleared.
		setWillNotDraw(false);

		final float density = getResources().getDisplayMetrics().density;

		TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground,
				outValue, true);
		final int themeForegroundColor = outValue.data;
		dividerColor = withAlpha(themeForegroundColor,
				(byte) 0x26);
		defaultColorizer = new PaletteTabColorizer();
		defaultColorizer.indicatorColors = new int[] { 0xFF33B5E5 };
		defaultColorizer.dividerColors = new int[] { withAlpha(
				themeForegroundColor, (byte) 0x20) };

		// A thickness of 0 dp gives the bottom border rectangle no height.
		bottomBorderThickness = (int) (0f * density);
		bottomBorderPaint = new Paint();
		bottomBorderPaint.setColor(dividerColor);

		selectedIndicatorThickness = (int) (4f * density);
		indicatorPadding = (int) (8f * density);
		selectedIndicatorPaint = new Paint();

		// A fraction of the strip height, clamped to 0–1 in onDraw; 0.5 draws dividers half as
		// tall as the strip.
		dividerHeight = 0.5f;
		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth((int) (1f * density));
	}

	/**
	 * position is the tab on the left during a swipe, and positionOffset runs from 0 toward 1 as
	 * the next tab comes in.
	 */
	void setScrollPosition(int position, float positionOffset) {
		this.selectedPosition = position;
		this.positionOffset = positionOffset;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {	
		final int height = getHeight();
		final int childCount = getChildCount();
		final int dividerHeightPx = (int) (Math.min(Math.max(0f, dividerHeight), 1f) * height);
		final SlidingTabLayout.TabColorizer tabColorizer = colorizer != null ? colorizer
				: defaultColorizer;

		if (childCount > 0) {
			// selectedPosition must be a valid child index when there are children.
			View selectedTitle = getChildAt(selectedPosition);
			int left = selectedTitle.getLeft();
			int right = selectedTitle.getRight();
			int color = tabColorizer.getIndicatorColor(selectedPosition);

			if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
				int nextColor = tabColorizer
						.getIndicatorColor(selectedPosition + 1);
				if (color != nextColor) {
					color = blendColors(nextColor, color, positionOffset);
				}
				View nextTitle = getChildAt(selectedPosition + 1);
				// Linear interpolation. For example, offset 0.25 with left 0 and the next tab's
				// left 200 gives 50.
				left = (int) (positionOffset * nextTitle.getLeft() + (1.0f - positionOffset)
						* left);
				right = (int) (positionOffset * nextTitle.getRight() + (1.0f - positionOffset)
						* right);
			}

			selectedIndicatorPaint.setColor(color);

			canvas.drawRect(left + indicatorPadding,
					height - selectedIndicatorThickness, right
							- indicatorPadding, height,
					selectedIndicatorPaint);
		}

		canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);

		int separatorTop = (height - dividerHeightPx) / 2;
		// One divider at the right edge of each tab except the last, centered vertically.
		for (int i = 0; i < childCount - 1; i++) {
			View child = getChildAt(i);
			dividerPaint.setColor(tabColorizer.getDividerColor(i));
			canvas.drawLine(child.getRight(), separatorTop, child.getRight(), separatorTop + dividerHeightPx, dividerPaint);
		}
	}

	/**
	 * ratio weights color1, and ratio 0.5 averages the two colors. The result is always opaque,
	 * because Color.rgb drops the alpha.
	 */
	private static int blendColors(int color1, int color2, float ratio) {
		final float inverseRatio = 1f - ratio;
		float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
		float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
		float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
		return Color.rgb((int) r, (int) g, (int) b);
	}

	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}

	static final class PaletteTabColorizer implements SlidingTabLayout.TabColorizer {
		int[] indicatorColors;
		int[] dividerColors;
		
		private PaletteTabColorizer() {}

		@Override
		public final int getIndicatorColor(int position) {
			// Colors repeat by position modulo the array length. For example, position 3 with 2
			// colors uses index 1.
			return indicatorColors[position % indicatorColors.length];
		}

		@Override
		public final int getDividerColor(int position) {
			return dividerColors[position % dividerColors.length];
		}

	}

}
