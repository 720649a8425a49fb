/*
 * Exercises the ad SDK against the stub server: SplashActivity's splash ad, AdController's banner,
 * interstitial and full-screen ads, the shake and blow triggers, a refused request and the server
 * list. show() makes the Events recorder the listener, requests the ad, catches the page load in
 * Host.adWebView and delivers its finished progress. Tests then read Robolectric's shadows, such
 * as dialogs, the WebView's last URL, sensor listeners and the vibrator, along with the stub
 * server's tracking counts. tearDown clears the AdRoutes settings and the audio source so one
 * test's setup doesn't reach the next.
 */
package com.selrotia.holly.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adsdk.core.AdController;
import com.adsdk.core.ApiConstants;
import com.otomod.sdk.listener.AdCallback;
import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.main.SplashActivity;
import com.selrotia.stub.AdRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The ad SDK: the splash ad, AdController's banner, interstitial and full-screen dialog, triggers. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

	/** What AdController reports to its listener. */
	static final class Events implements AdCallback {
		/**
		 * A copy-on-write list, so waits can read it while callbacks add to it from another
		 * thread.
		 */
		final List<String> got = new CopyOnWriteArrayList<>();
		public void onAdSuccess() { got.add("success"); }
		public void onAdFailed() { got.add("failed"); }
		public void onClose() { got.add("close"); }
		public void onClick() { got.add("click"); }
	}

	private final Events events = new Events();

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@After
	public void tearDown() {
		Host.resetAds();
		ShadowAudioRecord.clearSource();
	}

	private static Activity host() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Requests the ad, plays its page's loading, and returns the page. */
	private WebView show(AdController ad) throws Exception {
		ad.listener = events;
		ad.requestAd();
		WebView page = Host.adWebView();
		Host.pageLoaded(page);
		return page;
	}

	@Test
	public void splashAdCountsDownThenOpensMain() throws Exception {
		java.util.concurrent.CountDownLatch answer = new java.util.concurrent.CountDownLatch(1);
		AdRoutes.HELD.put("/api/ad.request", answer);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		answer.countDown();
		WebView page = Host.adWebView();
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("ads/page/splash-1"));
		Host.pageLoaded(page);
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		assertEquals(View.GONE, splash.findViewById(R.id.logo_container).getVisibility());
		// On the looper clock the ad still shows at 4.5 s and is gone, with the splash finishing,
		// by 5.5 s, so its countdown ends in between.
		Host.idleFor(4500);
		assertTrue(ad.isShowing());
		assertFalse(splash.isFinishing());
		Host.idleFor(1000);
		assertFalse(ad.isShowing());
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void splashWithoutAdOpensMain() throws Exception {
		// With 6 in NO_FILL the splash gets no ad: no dialog appears, the logo stays visible, and
		// main opens.
		AdRoutes.NO_FILL.add(6);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.waitFor("splash to close", splash::isFinishing);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.logo_container).getVisibility());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerRefreshesWhileShownAndStopsWhenHidden() throws Exception {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		LinearLayout box = new LinearLayout(screen.get());
		screen.get().setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		WebView page = show(new AdController(screen.get(), box, 1, 0, "slot-banner"));
		// The container takes the banner's height once the banner shows.
		assertEquals(50, box.getLayoutParams().height);
		String first = shadowOf(page).getLastLoadedUrl();
		// 15 s of looper time brings the next banner; its new URL is waited for and then loaded,
		// giving a second success.
		Host.idleFor(15000);
		Host.waitFor("the next banner", () -> !first.equals(shadowOf(page).getLastLoadedUrl()));
		Host.pageLoaded(page);
		assertEquals(List.of("success", "success"), events.got);
		int requests = AdRoutes.tracked("ad.request", "100");
		// Requests are counted before the screen is hidden; after 15 s hidden and 15 s shown
		// again, exactly one more has been made, so none went out while hidden.
		screen.pause().stop();
		Host.idleFor(15000);
		screen.start().resume();
		String second = shadowOf(page).getLastLoadedUrl();
		Host.idleFor(15000);
		Host.waitFor("a banner once shown again", () -> !second.equals(shadowOf(page).getLastLoadedUrl()));
		assertEquals(requests + 1, AdRoutes.tracked("ad.request", "100"));
	}

	@Test
	public void bannerSizeFollowsContainerWidth() throws Exception {
		// Each width qualifier with the banner view width expected for it: 800 dp gives 728, and
		// 500 dp gives 468.
		String[][] cases = { { "w800dp-h600dp", "728" }, { "w500dp-h600dp", "468" } };
		for (String[] c : cases) {
			RuntimeEnvironment.setQualifiers(c[0]);
			Activity screen = host();
			LinearLayout box = new LinearLayout(screen);
			screen.setContentView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			show(new AdController(screen, box, 1, 0, "slot-banner"));
			assertEquals(Integer.parseInt(c[1]), box.getChildAt(0).getLayoutParams().width);
		}
		Activity screen = host();
		LinearLayout box = new LinearLayout(screen);
		screen.setContentView(box, new ViewGroup.LayoutParams(100, 50));
		// Lets the 100 px wide container be laid out; its banner request is then reported as
		// failed, the third event.
		Host.idleFor(100);
		AdController narrow = new AdController(screen, box, 1, 0, "slot-banner");
		narrow.listener = events;
		narrow.requestAd();
		// A fixed-size container not laid out yet, as in onCreate, is judged by its layout params.
		LinearLayout fixed = new LinearLayout(screen);
		screen.setContentView(fixed, new ViewGroup.LayoutParams(320, 50));
		show(new AdController(screen, fixed, 1, 0, "slot-banner"));
		assertEquals(List.of("success", "success", "failed", "success"), events.got);
	}

	@Test
	public void interstitialClosesAfterItsCountdown() throws Exception {
		// The interstitial is still up at 2.5 s and closed by 3.5 s, reporting success and then
		// close.
		show(AdController.createInterstitial(host(), "slot-interstitial"));
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		Host.idleFor(2500);
		assertTrue(ad.isShowing());
		Host.idleFor(1000);
		assertFalse(ad.isShowing());
		assertEquals(List.of("success", "close"), events.got);
	}

	@Test
	public void fullScreenAdTracksShowAndClosesWithItsButton() throws Exception {
		int requests = AdRoutes.tracked("request", "fullscreen-1");
		int shows = AdRoutes.tracked("show", "fullscreen-1");
		AdController controller = AdController.createSplash(host(), "slot-full");
		controller.listener = events;
		controller.requestAd();
		WebView page = Host.adWebView();
		// The request is tracked as soon as the ad is asked for, but show is tracked only after
		// the page has loaded.
		Host.waitFor("request tracking", () -> AdRoutes.tracked("request", "fullscreen-1") > requests);
		assertEquals(shows, AdRoutes.tracked("show", "fullscreen-1"));
		Host.pageLoaded(page);
		Host.waitFor("show tracking", () -> AdRoutes.tracked("show", "fullscreen-1") > shows);
		Dialog ad = ShadowDialog.getLatestDialog();
		ViewGroup content = (ViewGroup) ad.findViewById(android.R.id.content);
		ViewGroup frame = (ViewGroup) content.getChildAt(0);
		// Every ImageView in the dialog's frame is clicked, the close button among them.
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i) instanceof ImageView) {
				frame.getChildAt(i).performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ad.isShowing());
		assertEquals(List.of("success", "close"), events.got);
	}

	@Test
	public void shakeCallsThePageOnce() throws Exception {
		Activity screen = host();
		SensorManager sensors = (SensorManager) screen.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		WebView page = show(AdController.createSplash(screen, "slot-full"));
		// Showing the ad registers one accelerometer listener; it is gone after the shake, so the
		// page is called only once.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		float[] x = { 0 };
		// Each try sends an x reading 100 above the last (100, 200, 300 …) until the page's last
		// URL is the shake call.
		Host.waitFor("shake", () -> {
			x[0] += 100;
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { x[0], 0, 0 }).build());
			return "javascript:callJsMethodShake()".equals(shadowOf(page).getLastLoadedUrl());
		});
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// The shake also vibrates for 500 ms.
		assertEquals(500, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void blowCallsThePageOnce() throws Exception {
		// A loud microphone: it delivers its samples in real time, as a device does (8 kHz, 16 bit).
		AudioRecord[] mic = { null };
		// Each read fills the buffer with 100 and sleeps size/16 ms: 8000 two-byte samples a
		// second are 16 bytes per ms, so 1600 bytes take 100 ms.
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Keeps the record so the test can check that it was released.
				mic[0] = record;
				java.util.Arrays.fill(data, offset, offset + size, (byte) 100);
				try {
					Thread.sleep(Math.max(1, size / 16));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return size;
			}
		});
		WebView page = show(AdController.createInterstitial(host(), "slot-interstitial"));
		Host.waitFor("blow", () -> "javascript:callJsMethodBlow()".equals(shadowOf(page).getLastLoadedUrl()));
		Host.waitFor("the microphone released", () -> mic[0].getState() == AudioRecord.STATE_UNINITIALIZED);
	}

	@Test
	public void failedRequestReportsFailure() throws Exception {
		// With the ad request refused, only failed is reported and no dialog is shown.
		AdRoutes.REFUSED.put("/api/ad.request", 503);
		AdController controller = AdController.createSplash(host(), "slot-full");
		controller.listener = events;
		controller.requestAd();
		Host.waitFor("failure", () -> !events.got.isEmpty());
		assertEquals(List.of("failed"), events.got);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void serverListWithBadEntryIsDroppedAndAskedForAgain() throws Exception {
		// The static sharedLoader is cleared by reflection so the next controller starts without
		// one.
		java.lang.reflect.Field loader = AdController.class.getDeclaredField("sharedLoader");
		loader.setAccessible(true);
		loader.set(null, null);
		ApiConstants.SIGN_KEY = "";
		// Adds an entry that is a JSON string, not a server, to the list the stub returns.
		AdRoutes.EXTRA_SERVERS.add("\"not a server\"");
		int lists = AdRoutes.tracked("server.list", "");
		Activity screen = host();
		// Controllers are created until the list has been asked for twice more; since the bad list
		// is not used, SIGN_KEY stays as it was reset.
		Host.waitFor("the list asked for again", () -> {
			AdController.createInterstitial(screen, "slot-interstitial");
			return AdRoutes.tracked("server.list", "") >= lists + 2;
		});
		assertEquals("", ApiConstants.SIGN_KEY);
		AdRoutes.EXTRA_SERVERS.clear();
		// With the bad entry gone, the next list yields a server and its sign key is set.
		Host.waitFor("a live server chosen", () -> {
			AdController.createInterstitial(screen, "slot-interstitial");
			return "c3f1a9e07d".equals(ApiConstants.SIGN_KEY);
		});
		// An interstitial then loads, with one success.
		show(AdController.createInterstitial(screen, "slot-interstitial"));
		assertEquals(List.of("success"), events.got);
	}
}
