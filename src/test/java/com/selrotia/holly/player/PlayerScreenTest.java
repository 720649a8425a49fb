/*
 * Robolectric tests that open PlayerActivity on a URL the media shadow knows, then check playback,
 * the on-screen controller, the level overlay's fade, pause and resume, a player view built in
 * code, and the headset broadcast. setUp registers a 20000 ms clip with no preparation delay,
 * builds and resumes the activity, and idles 100 ms so the prepare has ended before a test starts.
 * Each test then works on the shared fields: players (the shadow players Host collects), screen
 * (the activity controller) and view (its scale_view).
 */
package com.selrotia.holly.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

/** The player screen, opened as My explosive opens it: with video_title and video_path. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreenTest {

	/**
	 * The slow test builds its URL by replacing "clip-square" in this one, so the name must stay
	 * in it.
	 */
	private static final String URL = "http://127.0.0.1:8088/media/clip-square.mp4";

	private List<ShadowMediaPlayer> players;
	private ActivityController<PlayerActivity> screen;
	private CustomScalableVideoView view;

	@Before
	public void setUp() throws Exception {
		Host.server();
		players = Host.mediaPlayers();
		// MediaInfo(duration, preparationDelay): a 20000 ms clip that prepares at once. It is
		// registered before the activity is built, so the source is known when the view sets it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new MediaInfo(20000, 0));
		Intent intent = new Intent(Host.app(), PlayerActivity.class)
				.putExtra("video_title", "My clip").putExtra("video_path", URL);
		screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
		// 100 ms of looper time is enough for the zero-delay prepare to finish and playback to
		// begin.
		Host.idleFor(100);
		view = (CustomScalableVideoView) screen.get().findViewById(R.id.scale_view);
	}

	@Test
	public void playsFullScreenWithControllerAndBackLeaves() {
		// Index 0 is read as the player created by this test's activity.
		assertEquals(URL, players.get(0).getSourceUri().toString());
		assertTrue(view.isPlaying());

		ViewGroup frame = (ViewGroup) view.getParent();
		// The controller is taken as the frame's last child, so this relies on it being added
		// after the video view.
		PlayerController controller = (PlayerController) frame.getChildAt(frame.getChildCount() - 1);
		// Down and up at the same point with the same times make a tap with no movement.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0);
		controller.dispatchTouchEvent(down);
		controller.dispatchTouchEvent(up);
		assertTrue(controller.isShowing);
		assertEquals("My clip", ((TextView) controller.findViewById(R.id.player_title)).getText().toString());

		// Pausing the activity must stop playback, and resuming must start it again.
		screen.pause();
		assertFalse(view.isPlaying());
		screen.resume();
		assertTrue(view.isPlaying());

		// a drag up shows the level, which fades 500 ms later for 300 ms; another drag while it
		// fades keeps it shown, until its own fade
		ShadowChoreographer.setPaused(true);
		// With the choreographer paused and a 16 ms frame delay, frames() moves animations on one
		// frame at a time. Trace: the first swipe shows the level at 0; frames(650) runs 656 ms,
		// so the fade that starts at 500 is under way. The second swipe restarts the wait; 256 ms
		// later it is still visible; 1008 ms after that, well past 500 + 300, it is gone.
		ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
		View level = controller.findViewById(R.id.voice_light_widget);
		// A drag from y 500 to y 300 moves 200 px up.
		swipe(controller, 500, 300);
		frames(650);
		swipe(controller, 500, 300);
		frames(250);
		assertEquals(View.VISIBLE, level.getVisibility());
		frames(1000);
		assertEquals(View.GONE, level.getVisibility());

		controller.findViewById(R.id.rlayout_back).performClick();
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void leftBeforeThePrepareEndsPlaysOnReturn() {
		// The "clip-wide" source is registered with a 500 ms preparation delay. The activity is
		// paused right after setup, so the prepare ends while it is paused; it must not start
		// playing until resume.
		String slow = URL.replace("clip-square", "clip-wide");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(slow), new MediaInfo(20000, 500));
		// No video_title extra is given here, only the path.
		ActivityController<PlayerActivity> other = Robolectric.buildActivity(PlayerActivity.class,
				new Intent(Host.app(), PlayerActivity.class).putExtra("video_path", slow)).setup();
		CustomScalableVideoView slowView = (CustomScalableVideoView) other.get().findViewById(R.id.scale_view);
		other.pause();
		Host.idleFor(600);
		assertFalse(slowView.isPlaying());
		other.resume();
		assertTrue(slowView.isPlaying());
	}

	@Test
	public void viewMadeInCodeTakesAControllerAndSeeksAfterTheEnd() {
		CustomScalableVideoView made = new CustomScalableVideoView(screen.get());
		made.setMediaController(new PlayerController(screen.get()));
		made.setVideoPath(URL);
		// The listener starts playback once the prepare completes.
		made.prepareAsync(mp -> made.start());
		Host.idleFor(100);
		assertTrue(made.isPlaying());
		// 20000 ms more runs the 20000 ms clip to its end, so it stops; seekTo(0) after the end
		// must play again.
		Host.idleFor(20000);
		assertFalse(made.isPlaying());
		made.seekTo(0);
		assertTrue(made.isPlaying());
	}

	/** Runs the looper frame by frame, so that a view animation takes its time. */
	private static void frames(int ms) {
		// Rounds up to whole 16 ms steps: 650 ms gives 41 steps (656 ms), 250 gives 16 (256 ms),
		// 1000 gives 63 (1008 ms).
		for (int t = 0; t < ms; t += 16) {
			Host.idleFor(16);
		}
	}

	/** A quick swipe up on the right half: one move, no time between. */
	private static void swipe(View view, float fromY, float toY) {
		// Three quarters of the width puts the swipe on the right half. All three events carry
		// time 0, so no time passes between them.
		float x = view.getWidth() * 0.75f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void headsetUnplugPauses() {
		assertTrue(view.isPlaying());
		// "state" 1 means a headset was plugged in and must not stop playback; state 0 (unplugged)
		// must pause it. The main looper is idled after each broadcast so the receiver has run
		// before the check.
		Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.isPlaying());
		Host.app().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(view.isPlaying());
	}
}
