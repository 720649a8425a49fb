/*
 * Follows a click in the splash ad into AdActivity and through its photo capture and recognition,
 * against the stub server. click() builds SplashActivity, plays the ad page's load and passes the
 * landing link to the page's WebViewClient, returning the AdActivity intent the splash started.
 * capture() plays both the page, by calling capture on the otoad JavaScript interface, and the
 * camera, by writing bytes to the file the capture intent names and returning RESULT_OK. Tests
 * then check tracking counts, toasts and the URL last loaded into the landing WebView, which
 * pageOf finds as the content view's first child.
 */
package com.selrotia.holly.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ad.sdk.model.AdInfo;
import com.adsdk.core.AdActivity;
import com.selrotia.holly.Host;
import com.selrotia.holly.main.SplashActivity;
import com.selrotia.stub.AdRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

/** The landing page: from a click in the splash ad to AdActivity, photo capture and recognition. */
@RunWith(RobolectricTestRunner.class)
public class AdLandingTest {

	/**
	 * Expected both as AdActivity's url extra and as the URL its WebView loads.
	 */
	private static final String LANDING = "http://127.0.0.1:8088/ads/landing/splash-1";
	private static final String FAILED = "图片识别失败，请重试.";

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@After
	public void tearDown() {
		Host.resetAds();
	}

	/** Shows the splash ad, follows the link in its page, and returns what the click started. */
	private static Intent click() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// The ad request's answer is tied to this latch and released only after the splash has
		// been built and set up.
		AdRoutes.HELD.put("/api/ad.request", answer);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		answer.countDown();
		WebView page = Host.adWebView();
		Host.pageLoaded(page);
		// True means the app handled the link itself instead of letting the WebView load it.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, LANDING));
		Intent opened = shadowOf(splash).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), opened.getComponent().getClassName());
		return opened;
	}

	private static WebView pageOf(Activity landing) {
		return (WebView) ((android.view.ViewGroup) landing.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The page asks for a photo; the camera writes {@code image} where it was asked to. */
	private static File capture(Activity landing, byte[] image) throws Exception {
		Object bridge = shadowOf(pageOf(landing)).getJavascriptInterface("otoad");
		// The bridge is found by its JavaScript name and capture is called as page script would
		// call it; setAccessible lets the call through if the bridge's class isn't public.
		java.lang.reflect.Method capture = bridge.getClass().getMethod("capture");
		capture.setAccessible(true);
		capture.invoke(bridge);
		ShadowActivity.IntentForResult camera = shadowOf(landing).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(101, camera.requestCode);
		// The bytes go to the file named by the EXTRA_OUTPUT uri, where a camera would save them;
		// the result carries no data, only RESULT_OK.
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.write(photo.toPath(), image);
		shadowOf(landing).receiveResult(camera.intent, Activity.RESULT_OK, null);
		return photo;
	}

	@Test
	public void clickOpensTheLandingPageWithTheAd() throws Exception {
		// Counts are read first because the shared server keeps them across tests; the waits below
		// look for an increase.
		int clicks = AdRoutes.tracked("click", "splash-1");
		int closes = AdRoutes.tracked("close", "splash-1");
		Intent opened = click();
		assertEquals(LANDING, opened.getStringExtra("url"));
		assertEquals(0, opened.getIntExtra("type", -1));
		assertEquals("splash-1", opened.getStringExtra("advertId"));
		assertEquals("splash-1", ((AdInfo) opened.getSerializableExtra("advertObj")).advertId);
		assertTrue(opened.getStringArrayListExtra("idn_callback").get(0).contains("ads/identify?id=splash-1"));
		assertTrue(opened.getStringArrayListExtra("clz_callback").get(0).contains("ev=close"));
		Host.waitFor("click tracking", () -> AdRoutes.tracked("click", "splash-1") > clicks);

		AdActivity landing = Robolectric.buildActivity(AdActivity.class, opened).setup().get();
		assertEquals(LANDING, shadowOf(pageOf(landing)).getLastLoadedUrl());
		// The back key closes the landing page, which is tracked as a close.
		landing.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Host.waitFor("close tracking", () -> AdRoutes.tracked("close", "splash-1") > closes);
	}

	@Test
	public void recognisedPhotoLoadsTheReturnedPage() throws Exception {
		ActivityController<AdActivity> screen = Robolectric.buildActivity(AdActivity.class, click()).setup();
		File photo = capture(screen.get(), "a photo of the product".getBytes("UTF-8"));
		WebView page = pageOf(screen.get());
		Host.waitFor("the result page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("ads/result/splash-1?matched=img-"));
		assertTrue(photo.exists());
		// The photo outlives the result page but not the activity: it is gone after pause, stop
		// and destroy.
		screen.pause().stop().destroy();
		assertFalse(photo.exists());
	}

	@Test
	public void photoWithoutMatchFailsInThePage() throws Exception {
		int identifies = AdRoutes.tracked("identify", "splash-1");
		AdActivity landing = Robolectric.buildActivity(AdActivity.class, click()).setup().get();
		// An empty photo: once identify is tracked, the page is told captureFailure and the
		// failure toast shows.
		capture(landing, new byte[0]);
		Host.waitFor("identify type 5", () -> AdRoutes.tracked("identify", "splash-1") > identifies);
		assertEquals("javascript:captureFailure()", shadowOf(pageOf(landing)).getLastLoadedUrl());
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedUploadFailsInThePage() throws Exception {
		AdRoutes.REFUSED.put("/api/image.upload", 503);
		AdActivity landing = Robolectric.buildActivity(AdActivity.class, click()).setup().get();
		capture(landing, new byte[] { 1, 2, 3 });
		// The toast carries the refused status, 503.
		Host.waitFor("failure", () -> "javascript:captureFailure()".equals(shadowOf(pageOf(landing)).getLastLoadedUrl()));
		assertEquals("上传失败（503）", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failingIdentifyShowsTheFailure() throws Exception {
		AdRoutes.REFUSED.put("/ads/identify", 500);
		AdActivity landing = Robolectric.buildActivity(AdActivity.class, click()).setup().get();
		capture(landing, new byte[] { 4, 5, 6 });
		Host.waitFor("failure toast", () -> FAILED.equals(ShadowToast.getTextOfLatestToast()));
		// When identify fails, only the toast shows; the page isn't called and its last URL is
		// still the landing link.
		assertEquals(LANDING, shadowOf(pageOf(landing)).getLastLoadedUrl());
	}
}
