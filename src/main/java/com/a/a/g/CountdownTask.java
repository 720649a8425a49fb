/*
 * Advances the countdown one step per run. It reposts itself on mainHandler every 1000 ms until
 * the count reaches zero, then dismisses the dialog.
 */
package com.a.a.g;

final class CountdownTask implements Runnable {
	final CountdownAdView countdownAd;
	
	CountdownTask(CountdownAdView countdownAd) {
		this.countdownAd = countdownAd;
	}
	
	@Override
	public final void run() {
		try{
			// Pre-decrement. From 5 the runs show 4, 3, 2, 1, 0, and the fifth run dismisses.
			countdownAd.countdownView.setText(String.valueOf(--countdownAd.countdown));
			if (countdownAd.countdown == 0) {
				if (countdownAd.dialog != null) {
					countdownAd.dialog.dismiss();
				}
			} else {
    			countdownAd.mainHandler.postDelayed(countdownAd.countdownTask, 1000);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	} 	
}
