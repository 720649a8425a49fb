/*
 * Handles clicks on the dialog ad's close button. It dismisses the dialog if there is one, and the
 * dismiss listener then reports onAdClosed.
 */
package com.a.a.g;

import android.view.View;

final class DialogCloseListener implements View.OnClickListener {

	final DialogAdView dialogAd;
	
	DialogCloseListener(DialogAdView dialogAd) {
		this.dialogAd = dialogAd;
	}
	
	@Override
	public final void onClick(View view) {
		try{
			if (dialogAd.dialog != null) {
				dialogAd.dialog.dismiss();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		
	}
}
