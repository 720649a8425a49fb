/*
 * Robolectric tests of starting the app: the splash screen leading to the main screen with its
 * channel tabs and hot feed, the bottom buttons switching fragments in the tab host, and the exit
 * by pressing back twice. Two tests put a temporary handler for the channel list path on Host's
 * HTTP server, one failing every request and one holding requests until released, then remove it
 * in a finally block. That keeps later requests and tests on the normal answers even when an
 * assertion fails. The tab strip inside the action bar's custom view is read directly to count the
 * channel tabs.
 */
package com.selrotia.holly.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.app.TestHollyApplication;
import com.selrotia.holly.camera.CameraActivity;
import com.selrotia.holly.disclosure.DisclosureFragment;
import com.selrotia.holly.my.MyFragment;
import com.selrotia.holly.topic.list.TopicListFragment;
import com.selrotia.holly.widget.ErrorView;
import com.sun.net.httpserver.HttpContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;


@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void launcherReachesMainScreenWithHotFeed() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Back during the splash is consumed and does not close it; the splash has to close by
		// itself.
		assertTrue(splash.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null));
		Host.waitFor("splash to close", () -> {
			// Each check moves the main looper on 500 ms, so the splash's delayed work gets to
			// run.
			Host.idleFor(500);
			return splash.isFinishing();
		});
		MainActivity main = Host.next(splash, MainActivity.class);

		ViewGroup strip = (ViewGroup) ((ViewGroup) main.getActionBar().getCustomView()
				.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// The strip starts with the hot tab alone; a second child means the channel list has
		// arrived.
		Host.waitFor("channels", () -> strip.getChildCount() > 1);
		assertEquals(main.getString(R.string.hot), tabText(strip, 0));
		// Five tabs: the hot tab followed by the channels the server returns.
		assertEquals(5, strip.getChildCount());
		assertEquals("搞笑", tabText(strip, 1));

		Host.waitFor("videos", () -> {
			RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
			return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
		});
	}

	@Test
	public void bottomButtonsSwitchTabsAndCameraKeepsTheTab() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		FragmentTabHost tabHost = (FragmentTabHost) main.findViewById(android.R.id.tabhost);
		RadioGroup radioGroup = (RadioGroup) main.findViewById(R.id.radiogroup);

		main.findViewById(R.id.rb_topic).performClick();
		// Idling commits the pending fragment transaction before the current tab's fragment is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()) instanceof TopicListFragment);
		main.findViewById(R.id.rb_disclosure).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()) instanceof DisclosureFragment);
		main.findViewById(R.id.rb_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag()) instanceof MyFragment);

		main.findViewById(R.id.rb_camera).performClick();
		// The camera is started as another activity, not as a tab.
		assertEquals(CameraActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// -1 is RadioGroup's value for nothing checked, so the camera button itself does not stay
		// checked.
		assertEquals(-1, radioGroup.getCheckedRadioButtonId());
		// On resume the check goes back to the tab that was showing before the camera, here My.
		controller.pause().resume();
		assertTrue(((RadioButton) main.findViewById(R.id.rb_my)).isChecked());
		assertEquals(main.getString(R.string.tab_my), tabHost.getCurrentTabTag());

		// back twice to exit: the first press only warns, the second ends the program
		TestHollyApplication app = (TestHollyApplication) main.getApplication();
		main.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!main.isFinishing());
		// terminated counts how often the test application was asked to end the program; the first
		// press must leave it at zero.
		assertEquals(0, app.terminated);
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertEquals(1, app.terminated);
	}

	@Test
	public void failedChannelRequestShowsFailureAndTapRetries() throws Exception {
		HttpContext failing = Host.server().getHttpServer().createContext("/api/categories/list", exchange -> {
			// A length of -1 sends the 500 status with no response body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		MainActivity main;
		ErrorView errorView;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			errorView = (ErrorView) main.findViewById(R.id.empty_view);
			TextView tip = (TextView) errorView.findViewById(R.id.tv_tip);
			Host.waitFor("failed state", () -> main.getString(R.string.load_data_fail).equals(tip.getText().toString()));
		} finally {
			// Removing the handler before the retry is what lets the retried request succeed.
			Host.server().getHttpServer().removeContext(failing);
		}
		// Tapping the error view retries the channel request.
		errorView.findViewById(R.id.errorview_container).performClick();
		View pager = main.findViewById(R.id.viewpager);
		Host.waitFor("channels after retry", () -> pager.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, errorView.getVisibility());
		assertNotNull(((android.support.v4.view.ViewPager) pager).getAdapter());
		// Five pages, the same count as the tabs in the successful start.
		assertEquals(5, ((android.support.v4.view.ViewPager) pager).getAdapter().getCount());
	}

	@Test
	public void viewRebuiltBeforeTheChannelsAnswerAddsThemOnce() throws Exception {
		// The latch holds every channel answer until both requests have arrived; asked counts
		// requests that reached the handler.
		CountDownLatch answer = new CountDownLatch(1);
		AtomicInteger asked = new AtomicInteger();
		HttpContext held = Host.server().getHttpServer().createContext("/api/categories/list", exchange -> {
			asked.incrementAndGet();
			try {
				// This blocks the server thread handling the request until the latch is released.
				answer.await();
			} catch (InterruptedException e) {
				// The interrupt flag is set again, and the answer still goes out.
				Thread.currentThread().interrupt();
			}
			// A single channel, so the right result is two pages: hot plus this channel.
			byte[] body = "{\"apiVersion\":\"1.0\",\"data\":{\"count\":1,\"items\":[{\"id\":1,\"name\":\"搞笑\"}]}}"
					.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		Host.Requests channels = new Host.Requests("/api/categories/list");
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			// away to the topic tab and back: the hot tab's view is built again
			main.findViewById(R.id.rb_topic).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.rb_hot).performClick();
			// Rebuilding the hot tab's view sends a second channel request while the first one is
			// still held.
			Host.waitFor("a second channel request", () -> asked.get() == 2);
		} finally {
			// Releasing in finally keeps the held server threads from staying blocked if the wait
			// above fails.
			answer.countDown();
			Host.server().getHttpServer().removeContext(held);
		}
		// Both held requests must be answered before counting, or a late answer could add tabs
		// after the assertions.
		Host.waitFor("both answers", () -> channels.answered.get() == 2);
		ViewGroup strip = (ViewGroup) ((ViewGroup) main.getActionBar().getCustomView()
				.findViewById(R.id.sliding_tabs)).getChildAt(0);
		// Two answers with the same single channel still give two pages and two tabs, so the
		// channel was added once.
		assertEquals(2, ((android.support.v4.view.ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
		assertEquals(2, strip.getChildCount());
	}

	private static String tabText(ViewGroup strip, int index) {
		return ((TextView) strip.getChildAt(index).findViewById(R.id.textview)).getText().toString();
	}
}
