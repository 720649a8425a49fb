/*
 * A preview-sized controller that uses its own layout and small play/pause icons. Touches toggle
 * the panels instead of going to a gesture listener.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.view.MotionEvent;

import com.selrotia.holly.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreviewPlayerController extends PlayerController {

	private static final Logger logger = LoggerFactory
			.getLogger(PreviewPlayerController.class);

	public PreviewPlayerController(Context context) {
		super(context);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		// While shown, a touch inside a panel restarts the 3 s timer, and a lift outside hides the
		// panels. While hidden, a lift shows them. Every event is consumed.
		if (isShowing) {
			if (isTouchInPanels(event)) {
				show();
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hide();
				}
			}
		} else {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				show();
			}
		}
		return true;
	}

	@Override
	protected int getControllerLayout() {
		return R.layout.media_controller_preview;
	}
	
	@Override
	protected int getPauseImage() {
		return R.drawable.small_player_pause_selector;
	}

	@Override
	protected int getPlayImage() {
		return R.drawable.small_player_play_selector;
	}

}
