/*
 * Robolectric tests of inline playback from the play icons in the hot feed, all going through the
 * ShortVideoPlayer singleton. Type 0 videos play in a VideoView whose source is the media server
 * URI for quality 2, and other types play in a scalable view inside a reusable frame. setUp
 * releases the singleton, starts collecting every shadow media player in creation order, and waits
 * for the feed. Each test registers a MediaInfo for the source it expects before playing, so the
 * shadow player knows the duration and how long preparing takes. The helpers find the n-th video
 * of a type, tap its icon and wait for the n-th player to be prepared.
 */
package com.selrotia.holly.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.channel.list.ShortVideoAdapter;
import com.selrotia.holly.channel.list.VideoItemView;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.Qualities;
import com.selrotia.holly.model.Quality;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.widget.CustomScalableVideoView;
import com.selrotia.holly.widget.PlayerController;
import com.selrotia.holly.widget.SmallPlayerController;
import com.selrotia.holly.widget.VideoView;
import com.selrotia.mediaserver.MediaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** Inline playback from the hot feed's play icons: type 0 through the media server, other types in the scalable view. */
@RunWith(RobolectricTestRunner.class)
public class InlinePlaybackTest {

	/**
	 * Players are appended as they are created, so index 0 is the first one created during a test,
	 * index 1 the next, and so on.
	 */
	private List<ShadowMediaPlayer> players;
	private ActivityController<MainActivity> main;
	private RecyclerView list;
	private ShortVideoAdapter adapter;

	@Before
	public void setUp() throws Exception {
		Host.server();
		// Releasing first drops any player state from an earlier test.
		ShortVideoPlayer.release();
		players = Host.mediaPlayers();
		main = Robolectric.buildActivity(MainActivity.class).setup();
		// The lambda sets the list field itself, which is why list is a field rather than a local.
		Host.waitFor("hot videos and featured topic", () -> {
			// the channel pages come once the channels have loaded
			list = (RecyclerView) main.get().findViewById(R.id.recycler_view);
			return list != null && list.getAdapter() != null
					&& ((ShortVideoAdapter) list.getAdapter()).getHeaderCount() == 1 && list.getAdapter().getItemCount() > 5;
		});
		adapter = (ShortVideoAdapter) list.getAdapter();
	}

	@After
	public void tearDown() {
		main.pause();
	}

	@Test
	public void typeZeroPlaysInlineThroughTheMediaServer() throws Exception {
		String url = video(0, 0).url;
		// Quality 2 is the one the selector prefers when the server offers it.
		String media = MediaServer.buildMediaURI(url, 2);
		// MediaInfo(60000, 0) means a 60 s clip that is prepared with no delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), new MediaInfo(60000, 0));

		VideoItemView first = play(0, 0);
		ShadowMediaPlayer player = prepared(0);
		VideoView view = videoViewIn(first);
		assertEquals(media, player.getSourceUri().toString());
		assertEquals(Integer.valueOf(2), Host.server().openedQuality(url));
		assertTrue(view.isPlaying());

		// the small controller: a tap shows the times, dragging the bar seeks
		Host.idleFor(3000);
		touch(view, MotionEvent.ACTION_DOWN, 50, 50);
		touch(view, MotionEvent.ACTION_UP, 50, 50);
		PlayerController controller = ShortVideoPlayer.getInstance().mediaController;
		assertEquals("01:00", Host.text(controller, R.id.player_time_total));
		assertEquals("00:03", Host.text(controller, R.id.player_time_current));
		View bar = controller.findViewById(R.id.player_progress);
		// from the right end: a finger put down on the thumb (here near the left end) keeps its
		// distance to it, so the seek would depend on where playback is
		touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - bar.getPaddingRight(), bar.getHeight() / 2f);
		// Dragging to the middle of the bar seeks to half of 60 s, 30000 ms, checked within 1000.
		touch(bar, MotionEvent.ACTION_MOVE, bar.getWidth() / 2f, bar.getHeight() / 2f);
		touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
		Host.idleFor(100);
		assertEquals(30000, view.getCurrentPosition(), 1000);

		// another row's play icon takes playback over
		VideoItemView second = play(0, 1);
		prepared(1);
		// The first row no longer ends in a VideoView once playback moved away.
		assertNull(videoViewIn(first));
		assertTrue(videoViewIn(second).isPlaying());

		// the same row with its video reloaded (another object) plays that afresh
		VideoView before = videoViewIn(second);
		ShortVideo reloaded = new ShortVideo();
		reloaded.type = 0;
		reloaded.url = video(0, 1).url;
		// playItem takes the list, the video and its adapter position, header included.
		ShortVideoPlayer.getInstance().playItem(list, reloaded, position(0, 1));
		prepared(2);
		// The old view is gone from the container; a new one plays in its place.
		assertEquals(-1, second.getVideoContainer().indexOfChild(before));
		assertTrue(videoViewIn(second).isPlaying());
	}

	@Test
	public void videoViewGoesOnAcrossSurfacesAndTakesANewUri() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaServer.buildMediaURI(video(0, 0).url, 2)),
				new MediaInfo(60000, 0));
		VideoView view = videoViewIn(play(0, 0));
		prepared(0);
		Host.idleFor(3000);
		int position = view.getCurrentPosition();

		// backgrounded and back: the rebuilt player goes on where the old one was
		surface(view, false);
		surface(view, true);
		// Recreating the surface builds a second player, which has to resume at the old position.
		prepared(1);
		assertEquals(position, view.getCurrentPosition(), 200);

		// another video in the same view plays from its start
		String other = "http://127.0.0.1:8088/media/clip-square.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(other), new MediaInfo(20000, 0));
		// A new URI builds a third player, which starts from zero.
		view.setVideoURI(Uri.parse(other));
		prepared(2);
		assertEquals(other, players.get(2).getSourceUri().toString());
		assertTrue(view.isPlaying());
		assertEquals(0, view.getCurrentPosition(), 200);
	}

	@Test
	public void otherTypePlaysInTheScalableViewOncePrepared() throws Exception {
		String url = video(1, 0).url;
		// MediaInfo(20000, 500) makes preparing take 500 ms, so right after the tap the shutter
		// still covers the frame and pause is disabled.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new MediaInfo(20000, 500));

		VideoItemView row = play(1, 0);
		View frame = last(row.getVideoContainer());
		CustomScalableVideoView view = (CustomScalableVideoView) frame.findViewById(R.id.scale_view);
		View pause = ShortVideoPlayer.getInstance().mediaController.findViewById(R.id.player_pause);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.shutter_container).getVisibility());
		assertFalse(pause.isEnabled());

		// 600 ms is past the 500 ms prepare delay.
		Host.idleFor(600);
		assertEquals(url, players.get(0).getSourceUri().toString());
		assertEquals(View.GONE, frame.findViewById(R.id.shutter_container).getVisibility());
		assertTrue(pause.isEnabled());
		assertTrue(view.isPlaying());
		pause.performClick();
		assertFalse(view.isPlaying());
		pause.performClick();
		assertTrue(view.isPlaying());

		// the next video of that type takes the frame over into its row
		VideoItemView second = play(1, 1);
		Host.idleFor(600);
		// The same frame moves into the second row, and one new player (two in all) is built for
		// the new video.
		assertSame(frame, last(second.getVideoContainer()));
		assertNotSame(frame, last(row.getVideoContainer()));
		assertEquals(2, players.size());
		assertTrue(view.isPlaying());
	}

	@Test
	public void zoomTurnsToLandscapeFullscreenAndBackReturns() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaServer.buildMediaURI(video(0, 0).url, 2)),
				new MediaInfo(60000, 0));
		VideoItemView row = play(0, 0);
		prepared(0);
		ShortVideoPlayer player = ShortVideoPlayer.getInstance();
		VideoView view = videoViewIn(row);

		player.mediaController.findViewById(R.id.player_zoom).performClick();
		// The zoom button only requests landscape; rotate then applies the new configuration the
		// way the system would.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, main.get().getRequestedOrientation());
		rotate("+land");
		PlayerController full = player.mediaController;
		assertFalse(full instanceof SmallPlayerController);
		assertSame(main.get().getWindow().getDecorView(), full.getParent());
		// In fullscreen the row's container is as tall as the screen.
		assertEquals(main.get().getResources().getDisplayMetrics().heightPixels, row.getVideoContainer().getLayoutParams().height);
		assertFalse(main.get().getActionBar().isShowing());
		assertEquals(View.GONE, main.get().findViewById(R.id.radiogroup).getVisibility());

		// a tap shows the title; a horizontal drag over half the width seeks half the duration on
		float w = full.getWidth();
		float h = full.getHeight();
		// A tap at three quarters across and near the top shows the title.
		touch(full, MotionEvent.ACTION_DOWN, w * 0.75f, h * 0.3f);
		touch(full, MotionEvent.ACTION_UP, w * 0.75f, h * 0.3f);
		assertEquals(video(0, 0).title, Host.text(full, R.id.player_title));
		// From 0.2 to 0.7 of the width is half the width, so the seek moves half of 60 s, to about
		// 30000 ms.
		touch(full, MotionEvent.ACTION_DOWN, w * 0.2f, h / 2);
		touch(full, MotionEvent.ACTION_MOVE, w * 0.7f, h / 2);
		touch(full, MotionEvent.ACTION_UP, w * 0.7f, h / 2);
		Host.idleFor(100);
		assertEquals(30000, view.getCurrentPosition(), 1000);

		main.get().onBackPressed();
		// Back asks for portrait again before the rotation is applied.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.get().getRequestedOrientation());
		rotate("+port");
		assertTrue(player.mediaController instanceof SmallPlayerController);
		// The inline height is width times 9 / 16 in integer division, e.g. 1080 wide gives 607.
		assertEquals(main.get().getResources().getDisplayMetrics().widthPixels * 9 / 16,
				row.getVideoContainer().getLayoutParams().height);
		assertTrue(main.get().getActionBar().isShowing());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.radiogroup).getVisibility());
		assertTrue(view.isPlaying());
	}

	@Test
	public void qualityChoiceIsTwoElseOneElseThree() {
		QualitySelector selector = QualitySelector.getInstance();
		selector.qualities = qualities(3, 1, 2);
		// Offered 3, 1 and 2, the selector takes 2; without 2 it takes 1, otherwise 3, and with no
		// list at all it also gives 3.
		assertEquals(2, selector.getQuality());
		selector.qualities = qualities(3, 1);
		assertEquals(1, selector.getQuality());
		selector.qualities = qualities(3);
		assertEquals(3, selector.getQuality());
		selector.qualities = null;
		assertEquals(3, selector.getQuality());
	}

	@Test
	public void failedQualityRequestDetaches() throws Exception {
		int position = position(0, 0);
		// Fetching the row first makes sure it is bound before playItem is called for its
		// position.
		Host.row(list, position);
		ShortVideo unknown = new ShortVideo();
		unknown.type = 0;
		// A URL that the server does not know makes the quality request fail.
		unknown.url = video(0, 0).url.replace("clip-wide", "missing");
		ShortVideoPlayer.getInstance().playItem(list, unknown, position);
		// The player attaches at once and only detaches when the request fails.
		assertTrue(ShortVideoPlayer.getInstance().isPlayerAttached());
		Host.waitFor("detach", () -> !ShortVideoPlayer.getInstance().isPlayerAttached());
		assertNull(videoViewIn((VideoItemView) Host.row(list, position)));
		// No media player was ever built for the failed video.
		assertTrue(players.isEmpty());
	}

	@Test
	public void playbackEndDetachesAndClosesTheStream() throws Exception {
		String url = video(0, 0).url;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MediaServer.buildMediaURI(url, 2)), new MediaInfo(60000, 0));
		VideoItemView row = play(0, 0);
		// Firing completion on the first player stands in for the end of the clip.
		prepared(0).invokeCompletionListener();
		Host.idleFor(100);
		assertFalse(ShortVideoPlayer.getInstance().isPlayerAttached());
		assertNull(videoViewIn(row));
		Host.waitFor("close action", () -> {
			try {
				// openedQuality returns null once the server has seen the stream closed; its
				// checked exception becomes a test failure.
				return Host.server().openedQuality(url) == null;
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The n-th video of the type in the hot feed, in list order. */
	private ShortVideo video(int type, int nth) {
		// Adapter positions include the header, while getVideo takes the index among the videos.
		return adapter.getVideo(position(type, nth) - adapter.getHeaderCount());
	}

	private int position(int type, int nth) {
		for (int i = 0; i < adapter.getItemCount() - adapter.getHeaderCount(); i++) {
			// nth counts down with each match; for type 0 and nth 1, the first match drops it to 0
			// and the second match is returned.
			if (adapter.getVideo(i).type == type && nth-- == 0) {
				return i + adapter.getHeaderCount();
			}
		}
		// The feed has fewer videos of that type than asked for.
		throw new AssertionError("no video of type " + type);
	}

	private VideoItemView play(int type, int nth) throws InterruptedException {
		VideoItemView row = (VideoItemView) Host.row(list, position(type, nth));
		row.findViewById(R.id.iv_play_icon).performClick();
		return row;
	}

	private ShadowMediaPlayer prepared(int index) throws InterruptedException {
		Host.waitFor("media player " + index, () -> {
			// Each check moves the looper on 50 ms so prepare delays can run out.
			Host.idleFor(50);
			return players.size() > index && players.get(index).isPrepared();
		});
		return players.get(index);
	}

	private static VideoView videoViewIn(VideoItemView row) {
		View v = last(row.getVideoContainer());
		// null when the last child is not a VideoView, as after a detach or for other video types.
		return v instanceof VideoView ? (VideoView) v : null;
	}

	/** What the system does when the video's surface goes away or comes back. */
	private static void surface(VideoView view, boolean created) {
		SurfaceView surface = (SurfaceView) view.findViewById(R.id.surface_view);
		// Every callback registered on the fake holder is called, as the system would.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			if (created) {
				callback.surfaceCreated(surface.getHolder());
			} else {
				callback.surfaceDestroyed(surface.getHolder());
			}
		}
	}

	private static View last(ViewGroup group) {
		// The last child is the view added to the container most recently.
		return group.getChildAt(group.getChildCount() - 1);
	}

	private void rotate(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// Passing the current configuration after setting qualifiers delivers the rotation to the
		// running activity without recreating it.
		main.configurationChange(new Configuration(main.get().getResources().getConfiguration()));
		Host.idleFor(100);
	}

	private static Qualities qualities(int... values) {
		Qualities q = new Qualities();
		q.streams = new ArrayList<>();
		for (int v : values) {
			Quality quality = new Quality();
			quality.quality = v;
			q.streams.add(quality);
		}
		return q;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down time, event time and meta state are all 0; the event is recycled once dispatched.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
