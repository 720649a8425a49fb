/*
 * A compact controller with its own layout, small play/pause icons and a bottom progress bar. The
 * bar shows while the panels are hidden and runs its own refresh loop. Touches toggle the panels
 * rather than going to a gesture listener.
 */
package com.selrotia.holly.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.selrotia.holly.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmallPlayerController extends PlayerController {

	private static final Logger logger = LoggerFactory
			.getLogger(SmallPlayerController.class);
	
	public SmallPlayerController(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While shown, a touch inside a panel restarts the 3 s timer, and a lift elsewhere hides
		// the panels. While hidden, a lift shows them.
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
		return R.layout.media_controller_small;
	}
	
	@Override
	protected int getPauseImage() {
		return R.drawable.small_player_pause_selector;
	}
	
	@Override
	protected int getPlayImage() {
		return R.drawable.small_player_play_selector;
	}
	
	@Override
	protected final ProgressBar findBottomProgressBar(View view) {
		// The cast requires this id to be a SeekBar in the small layout. bindViews disables it as
		// display-only.
		return (SeekBar) view.findViewById(R.id.player_progress_bottom);
	}

}
