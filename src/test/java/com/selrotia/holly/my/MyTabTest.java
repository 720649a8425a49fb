/*
 * Robolectric tests of the My tab's sign-in and sign-out. UMSocialService.setAccount sets the
 * account the QQ sign-in step hands back, so each test picks success, a missing token or a missing
 * uid, and tearDown clears it so the next test does not inherit it. openMyTab starts the main
 * screen and keeps the list header that shows the user, and openLoginAndTapQq then opens
 * LoginActivity from the avatar and taps QQ. The outcome is read from the toast, the user stored
 * by PreferenceHelper, and the header.
 */
package com.selrotia.holly.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.selrotia.holly.Host;
import com.selrotia.holly.R;
import com.selrotia.holly.main.MainActivity;
import com.selrotia.holly.model.UserInfo;
import com.selrotia.holly.util.PreferenceHelper;
import com.umeng.socialize.controller.UMSocialService;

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
public class MyTabTest {

	/**
	 * The avatar address handed to the sign-in; the header loads it, and the test waits for a
	 * 32-pixel-wide bitmap.
	 */
	private static final String AVATAR = "http://127.0.0.1:8088/posters/avatar.png";

	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private View header;

	@Before
	public void setUp() throws Exception {
		Host.server();
		// Storing an empty user string starts each test signed out.
		PreferenceHelper.getInstance(Host.app()).putString("user", "");
	}

	@After
	public void tearDown() {
		UMSocialService.setAccount(null, null, null, null);
	}

	/** Starts the main screen and opens the My tab through its bottom button. */
	private void openMyTab() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.rb_my).performClick();
		Host.waitFor("My tab", () -> main.getSupportFragmentManager()
				.findFragmentByTag(main.getString(R.string.tab_my)) instanceof MyFragment);
		// The header is the list's first child.
		header = ((ListView) main.findViewById(R.id.list_my)).getChildAt(0);
	}

	private LoginActivity openLoginAndTapQq() {
		header.findViewById(R.id.avatar_container).performClick();
		// The main screen is stopped the way it would be when the login screen covers it, so
		// restart and resume later refresh the header.
		controller.pause().stop();
		LoginActivity login = Host.next(main, LoginActivity.class);
		login.findViewById(R.id.qq).performClick();
		return login;
	}

	private String loginText() {
		return ((TextView) header.findViewById(R.id.login)).getText().toString();
	}

	@Test
	public void signInShowsUserOnMy() throws Exception {
		UMSocialService.setAccount("qq-42", "token-42", "Holly Fan", AVATAR);
		openMyTab();
		assertEquals(main.getString(R.string.login_str), loginText());

		LoginActivity login = openLoginAndTapQq();
		// A successful sign-in closes the login screen.
		Host.waitFor("login to close", login::isFinishing);
		assertEquals("授权成功.", ShadowToast.getTextOfLatestToast());
		UserInfo user = PreferenceHelper.getInstance(Host.app()).getUserInfo();
		// A user id above zero shows the registration with the server went through.
		assertTrue(user.userId > 0);
		assertEquals("qq", user.mLoginPlatform);
		assertEquals("token-42", user.accesstoken);

		// The header only shows the new user after the main screen comes back to the front.
		controller.restart().resume();
		assertEquals("Holly Fan", loginText());
		NetworkImageView avatar = (NetworkImageView) header.findViewById(R.id.avatar);
		// the image loader hands out its responses after 100 ms
		Host.waitFor("avatar", () -> {
			// Each check moves the looper on 100 ms so the image loader's delayed response is
			// delivered.
			Host.idleFor(100);
			return ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32;
		});
		// Once signed in, the avatar no longer leads to login, and the sign-out button shows.
		assertFalse(header.findViewById(R.id.avatar_container).isClickable());
		assertEquals(View.VISIBLE, header.findViewById(R.id.logout).getVisibility());
	}

	@Test
	public void signOutClearsUserAndExplosiveOpensLogin() throws Exception {
		UserInfo saved = new UserInfo();
		saved.screenName = "Holly Fan";
		saved.mLoginPlatform = "qq";
		// The user is stored as JSON under the same key, so the test starts signed in without
		// going through login.
		PreferenceHelper.getInstance(Host.app()).putString("user", new Gson().toJson(saved));
		openMyTab();
		assertEquals("Holly Fan", loginText());

		header.findViewById(R.id.logout).performClick();
		// Sign-out only happens after the confirm button of the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.waitFor("sign-out", () -> PreferenceHelper.getInstance(Host.app()).getUserInfo() == null);
		assertEquals(main.getString(R.string.login_str), loginText());
		assertTrue(header.findViewById(R.id.avatar_container).isClickable());
		assertEquals(View.INVISIBLE, header.findViewById(R.id.logout).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.list_my);
		// Row 1 needs a signed-in user, so after sign-out it opens the login screen.
		list.performItemClick(list.getChildAt(1), 1, 0);
		Host.next(main, LoginActivity.class);
	}

	@Test
	public void registerErrorKeepsLoginOpen() throws Exception {
		// A null token makes registration fail: an error toast, the login screen stays open and no
		// user is stored.
		UMSocialService.setAccount("qq-43", null, "No Token", AVATAR);
		openMyTab();
		LoginActivity login = openLoginAndTapQq();
		Host.waitFor("register error", () -> "登录失败,请重试...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertNull(PreferenceHelper.getInstance(Host.app()).getUserInfo());
	}

	@Test
	public void authorisationWithoutUidFails() throws Exception {
		// An empty uid fails at the authorisation step, before any registration.
		UMSocialService.setAccount("", "token", "No Uid", AVATAR);
		openMyTab();
		LoginActivity login = openLoginAndTapQq();
		Host.waitFor("auth failure", () -> "授权失败...".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}
}
