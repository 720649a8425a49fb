/*
 * Robolectric tests of the Settings screen, reached through row 2 of the My list. Row 0 toggles
 * the Wi-Fi autoplay preference, and its effect is checked by scrolling the hot feed and looking
 * for an attached player. Row 1 asks before clearing the Volley cache, and the cached channel list
 * entry shows whether it was cleared. Each test starts with cleared preferences and a fresh main
 * screen, and the player singleton is released afterwards.
 */
package com.selrotia.holly.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.volley.Cache;
import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.config.ServerConfig;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.player.ShortVideoPlayer;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.holly.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


/** My tab, Settings: the Wi-Fi autoplay row and clearing the cache. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Host.server();
		// With preferences cleared, autoplay starts at its default, which the first check expects
		// to be on.
		PreferenceHelper.getInstance(Host.app()).preferences.edit().clear().commit();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ShortVideoPlayer.release();
	}

	private ListView openSettings() throws Exception {
		main.findViewById(R.id.rb_my).performClick();
		Host.waitFor("my tab", () -> main.findViewById(R.id.list_my) != null);
		shadowOf((ListView) main.findViewById(R.id.list_my)).performItemClick(2);
		SettingsActivity settings = Host.next(main, SettingsActivity.class);
		ListView rows = settings.findViewById(R.id.list);
		// Both rows must be laid out before their children are read.
		Host.waitFor("settings rows", () -> rows.getChildCount() == 2);
		return rows;
	}

	/** Back to the hot tab, where the list is scrolled until the given row stops in view. */
	private RecyclerView scrollHotListTo(int position) throws Exception {
		main.findViewById(R.id.rb_hot).performClick();
		RecyclerView[] list = new RecyclerView[1];
		Host.waitFor("hot videos", () -> {
			list[0] = main.findViewById(R.id.recycler_view);
			// The list has to be attached to the window again after the tab switch before it can
			// scroll.
			return list[0] != null && list[0].isAttachedToWindow() && list[0].getAdapter().getItemCount() == 6;
		});
		list[0].smoothScrollToPosition(position);
		// Each check moves the looper on 50 ms so the smooth scroll can finish.
		Host.waitFor("scroll to stop", () -> {
			Host.idleFor(50);
			return list[0].getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
		});
		// Another 150 ms lets whatever runs after the scroll stops take place before the player is
		// checked.
		Host.idleFor(150);
		return list[0];
	}

	@Test
	public void wifiAutoplayRowTogglesAndStartsTheVisibleVideo() throws Exception {
		ListView rows = openSettings();
		CheckBox box = rows.getChildAt(0).findViewById(R.id.check_box);
		assertTrue(box.isChecked());
		shadowOf(rows).performItemClick(0);
		assertFalse(box.isChecked());
		assertFalse(PreferenceHelper.getInstance(main).isWifiAutoplay());

		scrollHotListTo(1);
		// With autoplay off, a row stopping in view starts no playback.
		assertFalse(ShortVideoPlayer.getInstance().isPlayerAttached());

		rows = openSettings();
		box = rows.getChildAt(0).findViewById(R.id.check_box);
		// The reopened screen shows the stored off value, not the default.
		assertFalse("the row shows the kept value", box.isChecked());
		shadowOf(rows).performItemClick(0);
		assertTrue(box.isChecked());
		assertTrue(PreferenceHelper.getInstance(main).isWifiAutoplay());

		RecyclerView list = scrollHotListTo(2);
		assertTrue(ShortVideoPlayer.getInstance().isPlayerAttached());
		ViewGroup video = list.getLayoutManager().findViewByPosition(2).findViewById(R.id.rlayout_video);
		// Playback puts a VideoView as the last child of that row's video container.
		assertTrue("plays in the row that stopped in view", video.getChildAt(video.getChildCount() - 1) instanceof VideoView);
	}

	@Test
	public void clearCacheAsksAndClearsOnlyOnOk() throws Exception {
		Cache cache = VolleyManager.getInstance(main).requestQueue.getCache();
		// Volley keys cache entries by full URL, and the main screen's start caches the channel
		// list.
		String channels = ServerConfig.getScheme() + ServerConfig.serverAddress + "/api/categories/list";
		Host.waitFor("cached channel list", () -> cache.get(channels) != null);
		ListView rows = openSettings();

		shadowOf(rows).performItemClick(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.setting_clear_cache_tip), shadowOf(dialog).getMessage().toString());
		// Cancelling the dialog leaves the cache as it was.
		dialog.cancel();
		assertNotNull(cache.get(channels));

		shadowOf(rows).performItemClick(1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the clearing work posted by the OK button before the cache is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(cache.get(channels));
	}
}
