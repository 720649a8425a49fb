/*
 * Advances DialogAdView's countdown once per run, repost every 1000 ms on mainHandler until zero,
 * then dismisses the dialog.
 */
package com.a.a.g;

final class DialogCountdownTask implements Runnable {
	final DialogAdView dialogAd;
	
	DialogCountdownTask(DialogAdView dialogAd) {
		this.dialogAd = dialogAd;
	}
	
	@Override
	public final void run() {
		try{
			// Decrements first. With countdown 3 the runs show 2, 1, 0, and the third run
			// dismisses.
			dialogAd.countdownView.setText(String.valueOf(--dialogAd.countdown));
			if (dialogAd.countdown == 0) {
				if (dialogAd.dialog != null) {
					dialogAd.dialog.dismiss();
				}
			} else {
    			dialogAd.mainHandler.postDelayed(dialogAd.countdownTask, 1000);
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
	} 	
}
