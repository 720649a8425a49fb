package com.selrotia.holly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.selrotia.holly.model.RegisterResponse;
import com.selrotia.holly.model.UserInfo;
import com.selrotia.holly.util.PreferenceHelper;
import com.selrotia.stub.AdRoutes;
import com.selrotia.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** What the tests share: the stub server on 127.0.0.1:8088, and running the main looper. */
public final class Host {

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
			Thread.sleep(20);
		}
	}

	/** Starts the activity that the given one started last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Registers uid with the stub server and saves the user under "user" as the login flow does;
	 * a token the server never saw stands for a user it refuses.
	 */
	public static UserInfo signIn(String uid, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8088/api/users/register").openConnection();
		c.setDoOutput(true);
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

	public static android.content.Context app() {
		return RuntimeEnvironment.getApplication();
	}
}
