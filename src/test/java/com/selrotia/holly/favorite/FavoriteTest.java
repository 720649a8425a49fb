/*
 * Robolectric tests of favouriting from the hot feed and of the favourites screen reached through
 * the My tab list. Each test starts the app against the local test server from Host with cleared
 * preferences, so favourites from earlier tests do not carry over. The favourite state is checked
 * three ways: the drawable resource behind a row's button, ShortVideo.find for the stored record,
 * and the rows FavoriteActivity lists after a fresh MainActivity is built. The player singleton is
 * released after each test.
 */
package com.selrotia.holly.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.channel.list.ShortVideoAdapter;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.ShortVideo;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.util.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** Favouriting a video from the hot feed, and the favourites screen under the My tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
		// Without this clear, favourites saved by an earlier test would already be checked and the
		// counts below would be off.
		PreferenceHelper.getInstance(Host.app()).preferences.edit().clear().commit();
	}

	@After
	public void tearDown() {
		ShortVideoPlayer.release();
	}

	/**
	 * The one-element array lets the polling lambda hand the view back, since a lambda can only
	 * capture effectively final locals.
	 */
	private static RecyclerView hotList(MainActivity main) throws Exception {
		RecyclerView[] list = new RecyclerView[1];
		Host.waitFor("hot videos and header", () -> {
			list[0] = main.findViewById(R.id.recycler_view);
			// One header plus the video rows makes 6, so adapter position 1 is the first video and
			// the header sits at 0.
			return list[0] != null && ((ShortVideoAdapter) list[0].getAdapter()).getHeaderCount() == 1
					&& list[0].getAdapter().getItemCount() == 6;
		});
		return list[0];
	}

	private static ImageButton favouriteButton(RecyclerView list, int position) throws Exception {
		return Host.row(list, position).findViewById(R.id.ib_favorites_icon);
	}

	private static int icon(ImageButton button) {
		// The shadow records which resource the drawable was inflated from, so it can be compared
		// against the R.drawable constants.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	private static FavoriteActivity openFavourites(MainActivity main) throws Exception {
		main.findViewById(R.id.rb_my).performClick();
		Host.waitFor("my tab", () -> main.findViewById(R.id.list_my) != null);
		// Row 3 of the My list opens the favourites screen; a row is picked by index here, not by
		// its text.
		shadowOf((ListView) main.findViewById(R.id.list_my)).performItemClick(3);
		return Host.next(main, FavoriteActivity.class);
	}

	@Test
	public void favouriteToggleKeepsStateAndListsNewestFirst() throws Exception {
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		RecyclerView list = hotList(first.get());
		ImageButton nine = favouriteButton(list, 1);
		nine.performClick();
		assertEquals(R.drawable.favorites_checked, icon(nine));
		// A favourited video is stored, so find returns the record for id 9 with its title.
		assertEquals("外卖小哥的神操作", ShortVideo.find(9).title);

		long saved = System.currentTimeMillis();
		// Waiting for the clock to move gives video 8 a later stored time than video 9, which the
		// newest-first order below depends on.
		Host.waitFor("a later time stamp", () -> System.currentTimeMillis() > saved);
		ImageButton eight = favouriteButton(list, 2);
		eight.performClick();
		eight.performClick();
		assertEquals(R.drawable.favorites_icon, icon(eight));
		// Two taps undo the favourite, and the stored record goes with it.
		assertNull(ShortVideo.find(8));
		eight.performClick();
		assertEquals(R.drawable.favorites_checked, icon(eight));
		// Destroying the first activity makes the second one read the favourite state back from
		// storage instead of keeping it in memory.
		first.pause().stop().destroy();

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = hotList(main);
		assertEquals(R.drawable.favorites_checked, icon(favouriteButton(list, 1)));
		assertEquals(R.drawable.favorites_checked, icon(favouriteButton(list, 2)));
		assertEquals(R.drawable.favorites_icon, icon(favouriteButton(list, 3)));

		FavoriteActivity favourites = openFavourites(main);
		RecyclerView stored = favourites.findViewById(R.id.recycler_view);
		Host.waitFor("favourites", () -> stored.getAdapter() != null && stored.getAdapter().getItemCount() == 2);
		ShortVideoAdapter adapter = (ShortVideoAdapter) stored.getAdapter();
		// Video 8 was favourited last, so it comes first and 9 second.
		assertEquals(8, adapter.getVideo(0).id);
		assertEquals(9, adapter.getVideo(1).id);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.swipe_container).getVisibility());
	}

	@Test
	public void noFavouritesShowsNoDataState() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		FavoriteActivity favourites = openFavourites(main);
		View empty = favourites.findViewById(R.id.empty_view);
		// The empty view shows the no-data text rather than the failure text.
		Host.waitFor("no-data state", () -> empty.getVisibility() == View.VISIBLE && favourites.getString(R.string.load_data_empty)
				.equals(((TextView) empty.findViewById(R.id.tv_tip)).getText().toString()));
		// no row to fit: turning the device keeps the screen as it is
		Host.turn(favourites, "+land");
		// The action bar is still showing after the landscape turn.
		assertTrue(favourites.getActionBar().isShowing());
	}
}
