/*
 * Handles clicks on the square ad's close button. It dismisses the dialog, and
 * LayoutDismissListener then reports onAdClosed.
 */
package com.a.a.g;

import android.view.View;

final class LayoutCloseListener implements View.OnClickListener {

	final LayoutAdView layoutAd;
	
	LayoutCloseListener(LayoutAdView layoutAd) {
		this.layoutAd = layoutAd;
	}
	
	@Override
	public final void onClick(View view) {
		try{
			if (layoutAd.dialog != null) {
				layoutAd.dialog.dismiss();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
	}
}
