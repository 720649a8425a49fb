/*
 * Turns controller results into widget or listener calls on the controller's thread: message 1
 * reports failure, and message 2 loads the ad URL.
 */
package com.adsdk.core;

import android.os.Handler;
import android.os.Message;

final class ControllerHandler extends Handler {

	final AdController controller;
	
	ControllerHandler(AdController controller){
		this.controller = controller;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			if(null!=controller.listener) {
				controller.listener.onAdFailed();
			}
			break;
		case 2:
			// Message 2 is posted only after onAdReceived has set adData, so adData is non-null
			// here.
			controller.adWidget.loadAd(controller.adData.url);
			break;
		}
		
	}
}
