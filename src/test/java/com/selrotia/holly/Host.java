/*
 * Gives the Robolectric tests one lazily started stub server and ways to run the main looper, plus
 * shortcuts for lists, touches, activities, the ad SDK's WebView, signing in and counting
 * requests. Most waits loop: they idle the main looper, test a condition and sleep 20 ms of real
 * time, failing with an AssertionError after 10 s, so results posted by background threads get
 * run. adWebView and pullToRefresh reach private fields and methods by reflection, so they depend
 * on those names. Requests and signIn use the app's own singletons, taken from app().
 */
package com.selrotia.holly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.selrotia.holly.model.RegisterResponse;
import com.selrotia.holly.model.UserInfo;
import com.selrotia.holly.net.VolleyManager;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.stub.AdRoutes;
import com.selrotia.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the tests share: the stub server on 127.0.0.1:8088, and running the main looper. */
public final class Host {

	/**
	 * Static, so one server on port 8088 serves every test in the JVM; synchronized server()
	 * starts it and registers the ad routes at most once.
	 */
	private static StubServer server;

	private Host() {
	}

	public static synchronized StubServer server() throws Exception {
		if (server == null) {
			server = StubServer.start(8088);
			AdRoutes.register(server.getHttpServer());
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			// The sleep gives background threads, such as those handling network replies, time to
			// post their results before the next idle.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the given time, as the clock goes on. */
	public static void idleFor(long ms) {
		// Unlike idle(), this moves the looper's clock on, running delayed messages as they fall
		// due: idleFor(500) runs a message posted 300 ms ahead but not one posted 600 ms ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Scrolls the row at the adapter position to the top of the list; returns it once laid out. */
	public static View row(RecyclerView list, int position) throws InterruptedException {
		((LinearLayoutManager) list.getLayoutManager()).scrollToPositionWithOffset(position, 0);
		// Each try moves the clock 100 ms so the scroll and layout can run; the list's layout
		// manager must be a LinearLayoutManager.
		waitFor("row " + position, () -> {
			idleFor(100);
			return list.getLayoutManager().findViewByPosition(position) != null;
		});
		return list.getLayoutManager().findViewByPosition(position);
	}

	/** Runs the looper until the list's scroll has come to rest. */
	public static void atRest(RecyclerView list) throws InterruptedException {
		waitFor("scroll to stop", () -> {
			idleFor(100);
			return list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE;
		});
	}

	/** Turns the device to the orientation of the qualifiers ("+land", "+port") and tells the activity. */
	public static void turn(Activity activity, String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		// A qualifier starting with + is added to the current ones, so only the orientation
		// changes; the activity is told of the new configuration without being recreated.
		activity.onConfigurationChanged(new Configuration(activity.getResources().getConfiguration()));
		idleFor(100);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The ad server stand-in answers as it does by default again. */
	public static void resetAds() {
		// Tests call this after each run so refused routes, held answers, no-fill entries and
		// extra servers don't carry over to the next test.
		AdRoutes.REFUSED.clear();
		AdRoutes.HELD.clear();
		AdRoutes.NO_FILL.clear();
		AdRoutes.EXTRA_SERVERS.clear();
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity takes the intent off Robolectric's list, so each started activity
		// is returned once; if nothing was started, or another class was, the test fails with the
		// intent, or null, in the message.
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Runs the main looper task by task until the ad SDK is about to load an ad page (message 2
	 * of its ControllerHandler), and returns the ad view's WebView, so the test can play the
	 * page's part; fails after 10 s.
	 */
	public static WebView adWebView() throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		Message head = null;
		while (System.currentTimeMillis() < deadline) {
			// Reads the head of the main message queue through its private mMessages field, to see
			// the next message before it runs.
			head = (Message) field(Looper.getMainLooper().getQueue(), "mMessages");
			if (head != null && head.what == 2 && head.getTarget() != null
					&& head.getTarget().getClass().getName().equals("com.adsdk.core.ControllerHandler")) {
				// The ad view is read from the handler's controller before message 2 runs; running
				// the message then starts the page load into the WebView returned.
				Object view = field(field(head.getTarget(), "controller"), "adWidget");
				shadowOf(Looper.getMainLooper()).runOneTask();
				return (WebView) field(view, "webView");
			} else if (head != null && head.getWhen() <= SystemClock.uptimeMillis()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(20);
			}
		}
		throw new AssertionError("timed out waiting for an ad page; next " + head + " now " + SystemClock.uptimeMillis());
	}

	/** Plays the WebView's part: the page has loaded. */
	public static void pageLoaded(WebView page) {
		// Robolectric's WebView loads nothing, so progress 100 is handed to the chrome client
		// directly and the looper is drained to run what follows.
		shadowOf(page).getWebChromeClient().onProgressChanged(page, 100);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Object field(Object owner, String name) throws Exception {
		// Walks up the class chain because the field may be declared in a superclass;
		// setAccessible opens private fields.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Drags a finger down (or up) over the view, one 16 ms frame per step, then lifts it. */
	public static void drag(View view, float fromY, float toY) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Ten moves 16 ms apart end exactly on toY: from 10 to 630 each step adds 62 px, and every
		// event keeps the same down time.
		for (int i = 1; i <= 10; i++) {
			idleFor(16);
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
					MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
	}

	/**
	 * Pulls a SwipeRefreshLayout down until it refreshes. Robolectric runs the spinner's view
	 * animation without drawing, so it never calls View.onAnimationEnd, where the layout tells its
	 * listener; that call is made here once the animation has run.
	 */
	public static void pullToRefresh(ViewGroup swipe) throws Exception {
		// Ends 10 px above the bottom: a 640 px tall layout is dragged from 10 to 630.
		drag(swipe, 10, swipe.getHeight() - 10);
		idleFor(500);
		// View.onAnimationEnd is protected, hence the reflection.
		java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
		end.setAccessible(true);
		for (int i = 0; i < swipe.getChildCount(); i++) {
			// Matched by simple class name, so every child of a class named CircleImageView gets
			// the call.
			if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) {
				end.invoke(swipe.getChildAt(i));
			}
		}
	}

	/** The MediaPlayers the code creates from now on, as the host's shadows. */
	public static List<ShadowMediaPlayer> mediaPlayers() {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener adds to this list as players are created; a later call installs a new
		// listener, and this list then stops growing.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	/**
	 * Registers uid with the stub server and saves the user under "user" as the login flow does;
	 * a token the server never saw stands for a user it refuses.
	 */
	public static UserInfo signIn(String uid, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088/api/users/register").openConnection();
		c.setDoOutput(true);
		// The server always receives t-uid as the token; a different token is only saved locally,
		// which makes the refused user.
		c.getOutputStream().write(("uid=" + uid + "&pname=QQ&token=t-" + uid + "&screenName=" + uid).getBytes(StandardCharsets.UTF_8));
		UserInfo user = new UserInfo();
		try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
			user.userId = new Gson().fromJson(in, RegisterResponse.class).data.userId;
		}
		user.accesstoken = token != null ? token : "t-" + uid;
		user.screenName = uid;
		PreferenceHelper.getInstance(app()).putString("user", new Gson().toJson(user));
		return user;
	}

	/** Counts the app's requests whose url holds the given text: queued (asked) and answered. */
	public static final class Requests implements RequestQueue.RequestEventListener {
		/**
		 * Atomic, since waits on the test thread read them while the queue reports events.
		 */
		public final AtomicInteger asked = new AtomicInteger();
		public final AtomicInteger answered = new AtomicInteger();
		private final String url;

		public Requests(String url) {
			this.url = url;
			VolleyManager.getInstance(app()).requestQueue.addRequestEventListener(this);
		}

		@Override
		public void onRequestEvent(Request<?> request, int event) {
			if (request.getUrl().contains(url)) {
				if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
					asked.incrementAndGet();
				} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
					answered.incrementAndGet();
				}
			}
		}
	}

	public static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
