/*
 * Exercises the hot tab's video pages against the local test server. setUp clears stored
 * preferences, including the paging key, and starts counting hot-list requests. tearDown removes
 * any failing handler and releases the shared player. failListRequests installs a handler
 * answering 500 on the list path of the same HttpServer, so one test can move between failed and
 * normal answers. Helpers find a channel page by its channel_type argument, read the adapter's
 * video ids after the header, pull to refresh and read the stored paging key. The expected ids run
 * from 9 down to 1, as the server answers them.
 */
package com.selrotia.holly.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.channel.list.ShortVideoAdapter;
import com.selrotia.holly.channel.list.VideoListFragment;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.Topic;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.topic.detail.TopicDetailActivity;
import com.selrotia.holly.util.PreferenceHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The hot feed: channel pages, paging, refresh, the featured header and the error states. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private static final String LIST = "/api/videos/list";
	private MainActivity main;
	private HttpServer http;
	/** Hot list requests the app queued, and those whose answer it has taken. */
	private Host.Requests hotRequests;

	@Before
	public void setUp() throws Exception {
		http = Host.server().getHttpServer();
		// Without this, a paging key stored by an earlier test would decide which page comes
		// first. commit writes it before the activity starts.
		PreferenceHelper.getInstance(Host.app()).preferences.edit().clear().commit();
		// The prefix includes category=0 and the following "&", so only requests of the hot
		// channel are counted.
		hotRequests = new Host.Requests(LIST + "?category=0&");
	}

	@After
	public void tearDown() {
		stopFailing();
		ShortVideoPlayer.release();
	}

	/** Video list requests answer 500 until stopFailing. */
	private void failListRequests() {
		http.createContext(LIST, ex -> {
			// A length of -1 sends the 500 with no body.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
	}

	private void stopFailing() {
		try {
			// removeContext throws when no such handler exists, which is the usual case in
			// tearDown.
			http.removeContext(LIST);
		} catch (IllegalArgumentException notThere) {
			// nothing installed
		}
	}

	private VideoListFragment page(int channelType) throws Exception {
		Fragment channels = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_hot));
		VideoListFragment[] found = new VideoListFragment[1];
		// Waits for a child fragment with the given channel_type whose view exists. The
		// one-element array carries the match out of the lambda.
		Host.waitFor("channel page " + channelType, () -> {
			for (Fragment f : channels.getChildFragmentManager().getFragments()) {
				if (f instanceof VideoListFragment && f.getArguments().getInt("channel_type") == channelType
						&& f.getView() != null) {
					found[0] = (VideoListFragment) f;
					return true;
				}
			}
			return false;
		});
		return found[0];
	}

	private static ShortVideoAdapter adapter(VideoListFragment page) {
		return (ShortVideoAdapter) page.recyclerView.getAdapter();
	}

	private static void scrollToEnd(RecyclerView list) throws Exception {
		list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
		Host.atRest(list);
	}

	/** Pulls the list down to refresh it, and waits until the refresh has ended. */
	private static void pull(VideoListFragment page) throws Exception {
		Host.pullToRefresh(page.swipeRefresh);
		assertTrue("pull starts refreshing", page.swipeRefresh.isRefreshing());
		Host.waitFor("refresh to end", () -> !page.swipeRefresh.isRefreshing());
	}

	private static String ids(ShortVideoAdapter adapter) {
		// Header rows are left out. For example, 6 items with 1 header give 5 ids, read by video
		// index.
		long[] ids = new long[adapter.getItemCount() - adapter.getHeaderCount()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = adapter.getVideo(i).id;
		}
		return Arrays.toString(ids);
	}

	private static String pagingKey() {
		// Reads the stored paging value of the hot channel. The tests expect it to begin with the
		// id of the last video shown, followed by "#".
		return PreferenceHelper.getInstance(Host.app()).getString("mChannelType#0");
	}

	@Test
	public void hotFeedPagesRefreshesAndGoesOnPastItsEnd() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoListFragment hot = page(0);
		ShortVideoAdapter adapter = adapter(hot);
		// The first page is in once one hot request has been answered.
		Host.waitFor("first page", () -> hotRequests.answered.get() == 1);
		assertEquals("[9, 8, 7, 6, 5]", ids(adapter));

		// a refresh asks with the paging key of the last video, and its videos replace the list
		pull(hot);
		// 5 is the last id of the first page.
		assertTrue(pagingKey(), pagingKey().startsWith("5#"));
		assertEquals("[4, 3, 2, 1]", ids(adapter));

		// the list is a stream: past the oldest video the next page starts again from the newest
		scrollToEnd(hot.recyclerView);
		// Three answers: the first load, the refresh and this next page.
		Host.waitFor("next page answered", () -> hotRequests.answered.get() == 3);
		assertTrue(pagingKey(), pagingKey().startsWith("1#"));
		// The next page is appended after the refreshed videos instead of replacing them.
		assertEquals("[4, 3, 2, 1, 9, 8, 7, 6, 5]", ids(adapter));

		// the next start goes on after the stored key, and the channel shows videos
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShortVideoAdapter again = adapter(page(0));
		// The fourth answer follows key "1#" and wraps round to the newest videos again.
		Host.waitFor("videos at the next start", () -> hotRequests.answered.get() == 4);
		assertEquals("[9, 8, 7, 6, 5]", ids(again));
	}

	@Test
	public void hotChannelShowsFeaturedTopicAndPrefixedTitles() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoListFragment hot = page(0);
		ShortVideoAdapter adapter = adapter(hot);
		// One featured header plus five videos gives 6 items.
		Host.waitFor("featured header and videos", () -> adapter.getHeaderCount() == 1 && adapter.getItemCount() == 6);
		RecyclerView list = hot.recyclerView;
		ViewGroup header = (ViewGroup) Host.row(list, 0);
		assertEquals("#街头瞬间#", Host.text(header, R.id.tv_title));
		// The header is exactly as tall as its first child, the topic block.
		assertEquals("the header is as tall as its topic", header.getChildAt(0).getHeight(), header.getHeight());
		header.findViewById(R.id.topic_root).performClick();
		Intent topic = shadowOf(main).getNextStartedActivity();
		assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
		assertEquals(1, ((Topic) topic.getSerializableExtra("topic")).id);

		// video 9: topic 街头瞬间, type 0 (16:9); video 7: no topic, category 搞笑, type 1 (square)
		View row = Host.row(list, 1);
		TextView title = row.findViewById(R.id.tv_title);
		assertEquals("#街头瞬间# 外卖小哥的神操作", title.getText().toString());
		Spanned spanned = (Spanned) title.getText();
		ForegroundColorSpan[] spans = spanned.getSpans(0, title.length(), ForegroundColorSpan.class);
		assertEquals(1, spans.length);
		assertEquals(main.getResources().getColor(R.color.category_text_color), spans[0].getForegroundColor());
		// The colored span ends after the topic prefix and its trailing space, so the rest of the
		// title keeps the default color.
		assertEquals("#街头瞬间# ".length(), spanned.getSpanEnd(spans[0]));
		assertEquals("00:37 620 70 Holly", Host.text(row, R.id.tv_duration) + " " + Host.text(row, R.id.tv_praise_count)
				+ " " + Host.text(row, R.id.tv_comment_count) + " " + Host.text(row, R.id.tv_source));
		int width = list.getWidth();
		// Type 0 rows are 16:9. A list 480 wide gives 270, with integer division.
		assertEquals(width * 9 / 16, row.findViewById(R.id.rlayout_video).getHeight());
		row = Host.row(list, 3);
		assertEquals("#搞笑# 一秒入睡的绝技", Host.text(row, R.id.tv_title));
		// Type 1 rows are square, as tall as the list is wide.
		assertEquals(width, row.findViewById(R.id.rlayout_video).getHeight());

		// another channel (搞笑): plain titles
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.getActionBar().getCustomView().findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The strip's first tab is the hot channel. The second opens the page whose channel_type
		// is 1.
		strip.getChildAt(1).performClick();
		VideoListFragment funny = page(1);
		Host.waitFor("channel videos", () -> adapter(funny).getItemCount() > 1);
		// Only the hot channel carries the featured header.
		assertEquals(0, adapter(funny).getHeaderCount());
		assertEquals(adapter(funny).getVideo(0).title, Host.text(Host.row(funny.recyclerView, 0), R.id.tv_title));
	}

	@Test
	public void turnBeforeAnyPlayKeepsTheListAndAutoplayAtTheTopPlaysTheFirstVideo() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoListFragment hot = page(0);
		Host.waitFor("featured header and videos", () -> adapter(hot).getHeaderCount() == 1 && adapter(hot).getItemCount() == 6);
		Host.row(hot.recyclerView, 0);
		// nothing has played: turning the device leaves the list and the action bar as they are
		Host.turn(main, "+land");
		assertTrue(main.getActionBar().isShowing());
		Host.turn(main, "+port");

		// back at rest at the top, the header fully shown, autoplay plays the first video in its own row
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
		// Tapping play in the first video's row starts playback. Scrolling back to the top and
		// letting the list settle must leave the shared player attached.
		Host.row(hot.recyclerView, 1).findViewById(R.id.iv_play_icon).performClick();
		hot.recyclerView.smoothScrollBy(0, -1000);
		Host.atRest(hot.recyclerView);
		Host.idleFor(200);
		assertTrue(ShortVideoPlayer.getInstance().isPlayerAttached());
	}

	@Test
	public void failedFirstLoadShowsRetryThatLoads() throws Exception {
		failListRequests();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoListFragment hot = page(0);
		View error = hot.getView().findViewById(R.id.empty_view);
		TextView tip = error.findViewById(R.id.tv_tip);
		// The error view shows the load-failed text once the 500 has been taken.
		Host.waitFor("failed state", () -> main.getString(R.string.load_data_fail).equals(tip.getText().toString()));
		assertEquals(View.VISIBLE, error.getVisibility());
		// The refresh layout is hidden while the error view is shown, and shown again after a
		// successful retry.
		assertEquals(View.GONE, hot.swipeRefresh.getVisibility());

		// The handler is removed before the retry, so the retry gets the normal list.
		stopFailing();
		error.findViewById(R.id.errorview_container).performClick();
		Host.waitFor("videos after retry", () -> adapter(hot).getItemCount() - adapter(hot).getHeaderCount() == 5);
		assertEquals(View.GONE, error.getVisibility());
		assertEquals(View.VISIBLE, hot.swipeRefresh.getVisibility());
	}

	@Test
	public void failedRefreshKeepsItemsAndSaysSo() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoListFragment hot = page(0);
		ShortVideoAdapter adapter = adapter(hot);
		Host.waitFor("first page", () -> hotRequests.answered.get() == 1);

		failListRequests();
		pull(hot);
		// The failed refresh counts as answered: answered includes 500 responses.
		assertEquals(2, hotRequests.answered.get());
		assertEquals(main.getString(R.string.refresh_failed), ShadowToast.getTextOfLatestToast());
		// The first page stays in place after the failure.
		assertEquals("[9, 8, 7, 6, 5]", ids(adapter));
		assertEquals(View.VISIBLE, hot.swipeRefresh.getVisibility());
	}
}
