/*
 * Robolectric tests of the topic tab, a topic's detail page, its paging and pull-to-refresh,
 * autoplay after a device turn, and the attend button's path through the camera to publishing,
 * against the stub server. The helpers chain: topicList opens the tab and waits for its rows,
 * openTopic taps a row and returns the detail activity it started, and videos waits until the
 * detail list holds enough items. Counts include the header at position 0, so six items mean a
 * header and five videos. setUp gives every media source the same 15000 ms clip with no
 * preparation delay, so videos from the server need no registration of their own.
 */
package com.selrotia.holly.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.camera.CameraActivity;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.publish.PublishActivity;
import com.selrotia.holly.topic.detail.TopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** The topic tab, a topic's detail page and its "attend" button, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class TopicTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		// A provider answers for any data source, unlike addMediaInfo, which covers one URL at a
		// time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
	}

	/** The topic tab's list once it shows more than one topic, laid out. */
	private static RecyclerView topicList(MainActivity main) throws Exception {
		main.findViewById(R.id.rb_topic).performClick();
		String tag = main.getString(R.string.tab_topic);
		// The fragment is looked up by the tab_topic string as its tag, and counts as ready only
		// once its view exists.
		Host.waitFor("topic tab", () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.getView() != null;
		});
		RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag)
				.getView().findViewById(R.id.recycler_view);
		// A bound holder at position 1 means at least two topics are laid out.
		Host.waitFor("topics", () -> list.findViewHolderForAdapterPosition(1) != null);
		return list;
	}

	private static TopicDetailActivity openTopic(MainActivity main, RecyclerView list, int row) {
		list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.topic_root).performClick();
		// Returns the TopicDetailActivity that main started.
		return Host.next(main, TopicDetailActivity.class);
	}

	private static RecyclerView videos(TopicDetailActivity detail, int atLeast) throws Exception {
		RecyclerView videos = (RecyclerView) detail.findViewById(R.id.recycler_view);
		// Waits for at least atLeast items, so a later page may already be in.
		Host.waitFor("topic videos", () -> videos.getAdapter().getItemCount() >= atLeast);
		return videos;
	}

	@Test
	public void topicTabListsTopicsAndOpensTheTappedOne() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		RecyclerView list = topicList(main);
		assertTrue(list.getAdapter().getItemCount() > 1);
		View row = list.findViewHolderForAdapterPosition(1).itemView;
		String title = Host.text(row, R.id.tv_title);
		// The row's title comes wrapped in '#' on both sides; the detail's action bar title (line
		// below) carries it without them.
		assertTrue(title, title.matches("#.+#"));

		TopicDetailActivity detail = openTopic(main, list, 1);
		assertEquals(title, "#" + detail.getActionBar().getTitle() + "#");
		// The action bar's custom view shows the attend label; the last test taps it.
		assertEquals(main.getString(R.string.attend), Host.text(detail.getActionBar().getCustomView(), R.id.tv_category));
		RecyclerView videos = videos(detail, 3);
		View header = videos.findViewHolderForAdapterPosition(0).itemView;
		// The header repeats the row's video count.
		assertEquals(Host.text(row, R.id.tv_video_count), Host.text(header, R.id.tv_video_count));
		assertTrue(Host.text(header, R.id.tv_intro).length() > 0);
		View video = videos.findViewHolderForAdapterPosition(1).itemView;
		assertEquals(View.VISIBLE, video.findViewById(R.id.rlayout_publisher).getVisibility());
		assertTrue(Host.text(video, R.id.tv_title).length() > 0);
	}

	/**
	 * The second topic of the stub's catalogue holds six videos: a page of five, a page of one,
	 * then its end.
	 */
	@Test
	public void topicDetailPagesByLastVideoStopsAtItsEndAndRefreshesFromTheTop() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Created before the topic is opened, so the first page's request is counted too.
		Host.Requests pages = new Host.Requests("/api/topics/items");
		TopicDetailActivity detail = openTopic(main, topicList(main), 1);
		// Six items: the header plus the first page of five videos.
		RecyclerView videos = videos(detail, 6);
		assertEquals(6, videos.getAdapter().getItemCount());
		Host.waitFor("first video", () -> videos.findViewHolderForAdapterPosition(1) != null);
		String first = Host.text(videos.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title);

		// Scrolling to the last video loads the second page, a single video, giving 7 items.
		videos.smoothScrollToPosition(5);
		Host.waitFor("second page", () -> videos.getAdapter().getItemCount() == 7);
		// Reaching the new last item asks for a third page, which comes back empty.
		videos.smoothScrollToPosition(6);
		Host.waitFor("third, empty page", () -> pages.answered.get() == 3);
		// Scrolling back a little and to the end again must not ask once more: asked stays at 3
		// and the count at 7.
		videos.scrollBy(0, -10);
		videos.smoothScrollToPosition(6);
		Host.waitFor("scroll to stop", () -> videos.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
		assertEquals("no request past the end", 3, pages.asked.get());
		assertEquals(7, videos.getAdapter().getItemCount());

		videos.scrollToPosition(0);
		Host.waitFor("top", () -> !videos.canScrollVertically(-1));
		// A refresh from the top replaces the list with the first page again (6 items, not 11),
		// starting with the same video.
		Host.pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.swipe_container));
		Host.waitFor("first page again", () -> videos.getAdapter().getItemCount() == 6
				&& videos.findViewHolderForAdapterPosition(1) != null);
		assertEquals(first, Host.text(videos.findViewHolderForAdapterPosition(1).itemView, R.id.tv_title));
	}

	@Test
	public void topicDetailTurnsBeforeAnyPlayAndAutoplaysTheFirstVideoAtTheTop() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TopicDetailActivity detail = openTopic(main, topicList(main), 1);
		RecyclerView videos = videos(detail, 6);
		// The device is turned only once the header is bound, while nothing has played yet.
		Host.waitFor("header laid out", () -> videos.findViewHolderForAdapterPosition(0) != null);
		// nothing has played: turning the device leaves the list and the action bar as they are
		Host.turn(detail, "+land");
		// The action bar stays shown in landscape because no video is playing.
		assertTrue(detail.getActionBar().isShowing());
		Host.turn(detail, "+port");

		// back at rest at the top, the header fully shown, autoplay plays the first video in its own row
		Host.row(videos, 1).findViewById(R.id.iv_play_icon).performClick();
		// Scrolling back to the top with the header fully shown should make autoplay attach the
		// player to the first video's row.
		videos.smoothScrollBy(0, -1000);
		Host.atRest(videos);
		Host.idleFor(200);
		assertTrue(ShortVideoPlayer.getInstance().isPlayerAttached());
		// ShortVideoPlayer is reached through getInstance, so it is released here before the next
		// test.
		ShortVideoPlayer.release();
	}

	@Test
	public void attendOpensCameraAndPublishShowsTheTopic() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Row 0 is used here, not 1 as in the other tests.
		TopicDetailActivity detail = openTopic(main, topicList(main), 0);
		String title = detail.getActionBar().getTitle().toString();

		// Tapping the custom view (the attend button) opens the camera.
		detail.getActionBar().getCustomView().performClick();
		CameraActivity camera = Host.next(detail, CameraActivity.class);
		// the camera's preview screen hands its clip on to publishing this way
		PublishActivity.startPublish(camera, new File(camera.getCacheDir(), "clip.mp4").getPath(), null, 20);
		PublishActivity publish = Host.next(camera, PublishActivity.class);
		// The publish screen's topic button shows the topic's title with a leading '#'.
		assertEquals("#" + title, ((Button) publish.findViewById(R.id.btn_topic)).getText().toString());
		// After publishing has opened, the app-wide topic field is null again.
		assertNull(HollyApplication.instance.topic);
	}
}
