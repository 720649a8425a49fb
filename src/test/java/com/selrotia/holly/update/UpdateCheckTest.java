/*
 * Robolectric tests of the update check MainActivity runs at start, with the release that
 * UmengUpdateAgent reports set per test through setRelease(version, notes, path). start publishes
 * a release, launches the activity and idles the main looper so any dialog is up before the
 * checks. tearDown clears the release so later tests see none. A newer release asks, downloads and
 * starts an install; a failed download shows a toast; a release whose version ends in 0, or an
 * older one, shows no dialog.
 */
package com.selrotia.holly.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.selrotia.holly.Host;
import com.selrotia.holly.main.MainActivity;
import com.umeng.update.UmengUpdateAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Any file the stub server serves works as the package, since only the install intent is
	 * checked, not its content.
	 */
	private static final String PACKAGE = "http://127.0.0.1:8088/media/clip-square.mp4";

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@After
	public void tearDown() {
		UmengUpdateAgent.setRelease(null, null, null);
	}

	/** Starts the app with the given release published. */
	private ActivityController<MainActivity> start(String version, String path) {
		UmengUpdateAgent.setRelease(version, "更快的播放", path);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void newerReleaseAtStartAsksThenDownloadsAndInstalls() throws Exception {
		ActivityController<MainActivity> controller = start("2.4.1", PACKAGE);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("更快的播放", shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainActivity main = controller.get();
		// The download runs after the tap, so the test waits until an activity has been started.
		Host.waitFor("install", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The package-archive MIME type marks the intent as an APK install.
		assertEquals("application/vnd.android.package-archive", install.getType());

		// After recreate, the latest dialog is still the same one, so the check does not ask
		// again.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failedDownloadShowsToast() throws Exception {
		// The server has no such file, so the download fails and the toast must follow.
		start("2.4.2", "http://127.0.0.1:8088/media/missing.apk");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("download failure", () -> "下载升级包失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void versionEndingInZeroShowsNoDialog() throws Exception {
		// 2.4.0 is higher than 0.9.1 but still shows no dialog.
		start("2.4.0", PACKAGE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void olderReleaseShowsNothingAtStart() throws Exception {
		start("0.9.1", PACKAGE);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// An older release also shows no toast.
		assertNull(ShadowToast.getLatestToast());
	}
}
