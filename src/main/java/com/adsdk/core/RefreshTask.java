/*
 * Requests a new ad for the controller when the controller's handler runs this task after
 * refreshDelay. It does not reschedule itself; the next run is scheduled only after the new ad is
 * shown.
 */
package com.adsdk.core;

final class RefreshTask implements Runnable {
	
	final AdController controller;

	RefreshTask(AdController controller){
		this.controller = controller;
	}

	@Override
	public void run() {
		// Nothing happens when the network was unavailable when the controller was built.
		if(!controller.enabled) {
			return;
		}
		AdController.sharedLoader.selectServer();
		switch(controller.adType) {
		case 2 :
			// Type 2 passes adWidth twice, which equals adHeight as set in the constructor.
			new AdRequestLauncher(
					5, controller.adWidth,
							controller.adWidth, controller,controller.activity);
			break;
		case 3 :
			new AdRequestLauncher(4,
					controller.adWidth, controller.adHeight, controller,controller.activity);
			break;
		case 4 :
			new AdRequestLauncher(6,
					controller.adWidth, controller.adHeight, controller,controller.activity);
			break;
		case 1 :
			if(controller.sizeValid){
				new AdRequestLauncher(
						100, controller.adWidth, controller.adHeight,
								controller,controller.activity);
			}else{
				if(null!=controller.listener)
				controller.listener.onAdFailed();
			}
			break;
		}
		
	}
	
}
