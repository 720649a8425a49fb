package com.adsdk.core;

final class RefreshTask implements Runnable {
	
	final AdController controller;

	RefreshTask(AdController controller){
		this.controller = controller;
	}

	@Override
	public void run() {
		if(!controller.enabled) {
			return;
		}
		AdController.sharedLoader.selectAd();
		switch(controller.adType) {
		case 2 :
			@SuppressWarnings("unused")
			AdRequestLauncher iaL = new AdRequestLauncher(
					5, controller.adWidth,
							controller.adWidth, controller,controller.activity);
			break;
		case 3 :
			@SuppressWarnings("unused")
			AdRequestLauncher iHmL = new AdRequestLauncher(4,
					controller.adWidth, controller.adHeight, controller,controller.activity);
			break;
		case 4 :
			@SuppressWarnings("unused")
			AdRequestLauncher adR = new AdRequestLauncher(6,
					controller.adWidth, controller.adHeight, controller,controller.activity);
			break;
		case 1 :
			if(controller.sizeValid){
				@SuppressWarnings("unused")
				AdRequestLauncher baL = new AdRequestLauncher(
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
