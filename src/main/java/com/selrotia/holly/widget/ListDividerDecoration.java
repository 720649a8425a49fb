/*
 * Draws the theme's listDivider drawable under each RecyclerView item and reserves room for it.
 * The constructor reads the drawable once from the context's theme. getItemOffsets adds space as
 * tall as the drawable's intrinsic height below every item. onDraw paints the drawable across the
 * parent's width, inside its padding, just below each visible child.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 添加系统默认的listDivider的功能
 */
public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
/**
 * This set has one attribute, so the drawable is read back at index 0.
 */
private static final int[] ATTRS = new int[] {
			android.R.attr.listDivider
	};
	private Drawable divider;
	private int orientation;

	public ListDividerDecoration(Context context) {
		TypedArray a = context.obtainStyledAttributes(ATTRS);
		divider = a.getDrawable(0);
		// The TypedArray goes back to the framework once its one value has been read.
		a.recycle();
		// VERTICAL puts the dividers under each child. Any other value places them to the right
		// of each child. Nothing here changes the value, so it is always VERTICAL.
		orientation = LinearLayoutManager.VERTICAL;
	}

	@Override
	public final void onDraw(Canvas c, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);

				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				// The band starts below the child's bottom margin. For example, a child ending at
				// 200 with a margin of 8 and a 2px divider gets a band from 208 to 210.
				int top = child.getBottom() + params.bottomMargin;
				int bottom = top + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		} else {
			int top = parent.getPaddingTop();
			int bottom = parent.getHeight() - parent.getPaddingBottom();

			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

				int left = child.getRight() + params.rightMargin;
				int right = left + divider.getIntrinsicHeight();

				divider.setBounds(left, top, right, bottom);
				divider.draw(c);
			}
		}
	}

	@Override
	public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		if (orientation == LinearLayoutManager.VERTICAL) {
			// The reserved height equals the band height onDraw paints, so the two must change
			// together.
			outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
		}
	}
}
