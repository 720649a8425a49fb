/*
 * Advances LayoutAdView's countdown once per run, reposting itself every 1000 ms on mainHandler
 * until zero, then dismisses the dialog.
 */
package com.a.a.g;

final class LayoutCountdownTask implements Runnable {
	final LayoutAdView layoutAd;
	
	LayoutCountdownTask(LayoutAdView layoutAd) {
		this.layoutAd = layoutAd;
	}
	
	@Override
	public final void run() {
		try{
			// Decrements first. From 3 the runs show 2, 1, 0, and the third run dismisses.
			layoutAd.countdownView.setText(String.valueOf(--layoutAd.countdown));
			if (layoutAd.countdown == 0) {
				if (layoutAd.dialog != null) {
					layoutAd.dialog.dismiss();
				}
			} else {
    			layoutAd.mainHandler.postDelayed(layoutAd.countdownTask, 1000);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	} 	
}
