/*
 * Keeps a horizontally scrolling row of tabs, one per ViewPager page, in step with the pager in
 * both directions. setViewPager clears the strip, puts an InternalViewPagerListener on the pager
 * and inflates one tab per adapter page, so the tab layout and TextView ids must be set before it
 * is called. Pager scrolls move the strip's indicator and scroll this view so the current tab sits
 * titleOffset from the left edge. A tab click maps the clicked view back to its index and selects
 * that page.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. Tapping a tab
 * selects its page; the SlidingTabStrip underneath draws the indicator following the pager and
 * the strip scrolls to keep the selected tab in view.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	/**
	 * Colours of the indicator under a tab and of the divider after it.
	 */
	public interface TabColorizer {
		int getIndicatorColor(int position);

		int getDividerColor(int position);
	}

	/**
	 * Layout of one tab and the id of its TextView.
	 */
	public int tabViewLayoutId;
	/**
	 * Read only while tabs are built, like tabViewLayoutId, so a change applies from the next
	 * setViewPager call; the id must name a TextView inside that layout.
	 */
	public int tabViewTextViewId;

	private final int titleOffset;
	private final SlidingTabStrip tabStrip;
	/**
	 * Null until setViewPager is given a pager; onAttachedToWindow checks it, and tab clicks exist
	 * only once a pager has been given.
	 */
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		// The selected tab is kept this far from the left edge, so the previous one stays visible.
		titleOffset = (int) (24 * getResources().getDisplayMetrics().density);
		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/**
	 * Sets the colours the indicator cycles through by tab position.
	 */
	public void setSelectedIndicatorColors(int... colors) {
		// Dropping the custom colorizer makes the strip use defaultColorizer, whose indicator
		// colours are replaced next; invalidate redraws with them.
		tabStrip.colorizer = null;
		tabStrip.defaultColorizer.indicatorColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * Sets the colours the dividers between tabs cycle through.
	 */
	public void setDividerColors(int... colors) {
		tabStrip.colorizer = null;
		tabStrip.defaultColorizer.dividerColors = colors;
		tabStrip.invalidate();
	}

	/**
	 * The listener hears the pager's page changes after this layout has followed them.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// The pager's own listener is the internal one set in setViewPager; each of its callbacks
		// passes the event on to this listener last.
		pageChangeListener = listener;
	}

	/**
	 * Rebuilds the tabs from the pager's adapter and follows its page changes.
	 */
	public void setViewPager(ViewPager viewPager) {
		tabStrip.removeAllViews();
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.setOnPageChangeListener(new InternalViewPagerListener());
			populateTabStrip();
		}
	}

	private void populateTabStrip() {
		final PagerAdapter adapter = viewPager.getAdapter();
		final View.OnClickListener tabClickListener = new TabClickListener();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Inflated against the strip for its layout params but not attached until addView, so
			// child i of the strip is always the tab of page i.
			View tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
			TextView tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
			tabTitleView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);
			tabStrip.addView(tabView);
		}
		// Marks the current page's tab; the bound check covers a current item with no tab, such as
		// item 0 of an empty adapter.
		int current = viewPager.getCurrentItem();
		if (current < tabStrip.getChildCount()) {
			tabStrip.getChildAt(current).setSelected(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (viewPager != null) {
			scrollToTab(viewPager.getCurrentItem(), 0);
		}
	}

	/**
	 * positionOffset is in pixels toward the next tab.
	 */
	private void scrollToTab(int tabIndex, int positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}
		View selectedChild = tabStrip.getChildAt(tabIndex);
		// For example, tab 2 with left 300 px, offset 0 and titleOffset 48 gives scrollX 252; tab
		// 0 at rest keeps scrollX at its left edge, and titleOffset is subtracted as soon as a
		// drag away from it starts.
		int targetScrollX = selectedChild.getLeft() + positionOffset;
		if (tabIndex > 0 || positionOffset > 0) {
			targetScrollX -= titleOffset;
		}
		scrollTo(targetScrollX, 0);
	}

	private final class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
		/**
		 * Last state from onPageScrollStateChanged; onPageSelected reads it to tell a tap from a
		 * drag.
		 */
		private int scrollState;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			int tabStripChildCount = tabStrip.getChildCount();
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}
			tabStrip.setScrollPosition(position, positionOffset);
			View selectedTitle = tabStrip.getChildAt(position);
			// positionOffset is the fraction of the way to the next page; multiplied by the tab's
			// width it gives the pixels scrollToTab expects, e.g. 0.5 of a 200 px tab is 100 px.
			int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
			scrollToTab(position, extraOffset);
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// A tap selects without scrolling the pager through its pages, so the strip is moved
			// here.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.setScrollPosition(position, 0f);
				scrollToTab(position, 0);
			}
			// Every tab is updated, so only the new page's tab stays selected.
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(position == i);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}

	private final class TabClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				// Matched by identity, and tab index equals page index; a view not among the tabs
				// changes nothing.
				if (v == tabStrip.getChildAt(i)) {
					viewPager.setCurrentItem(i);
					return;
				}
			}
		}
	}
}
