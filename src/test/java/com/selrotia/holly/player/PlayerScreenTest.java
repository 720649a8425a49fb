package com.selrotia.holly.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.widget.CustomScalableVideoView;
import com.selrotia.holly.widget.PlayerController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** The player screen, opened as My explosive opens it: with video_title and video_path. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

	private static final String URL = "http://127.0.0.1:8088/media/clip-square.mp4";

	private List<ShadowMediaPlayer> players;
	private ActivityController<PlayerActivity> screen;
	private CustomScalableVideoView view;

	@Before
	public void setUp() throws Exception {
		Host.server();
		players = Host.mediaPlayers();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(20000, 0));
		Intent intent = new Intent(Host.app(), PlayerActivity.class)
				.putExtra("video_title", "My clip").putExtra("video_path", URL);
		screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		Host.idleFor(100);
		view = (CustomScalableVideoView) screen.get().findViewById(R.id.scale_view);
	}

	@Test
	public void playsFullScreenWithControllerAndBackLeaves() {
		assertEquals(URL, players.get(0).getSourceUri().toString());
		assertTrue(view.isPlaying());

		ViewGroup frame = (ViewGroup) view.getParent();
		PlayerController controller = (PlayerController) frame.getChildAt(frame.getChildCount() - 1);
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0);
		controller.dispatchTouchEvent(down);
		controller.dispatchTouchEvent(up);
		assertTrue(controller.isShowing);
		assertEquals("My clip", ((TextView) controller.findViewById(R.id.player_title)).getText().toString());

		screen.pause();
		assertFalse(view.isPlaying());
		screen.resume();
		assertTrue(view.isPlaying());

		controller.findViewById(R.id.rlayout_back).performClick();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void headsetUnplugPauses() {
		assertTrue(view.isPlaying());
		Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isPlaying());
		Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isPlaying());
	}
}
