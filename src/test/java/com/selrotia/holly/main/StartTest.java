package com.selrotia.holly.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selrotia.holly.Host;
import com.selrotia.holly.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Host.server();
	}

	@Test
	public void launcherReachesMainScreenWithHotFeed() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.waitFor("splash to close", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.isFinishing();
		});
		MainActivity main = Host.next(splash, MainActivity.class);

		ViewGroup strip = (ViewGroup) ((ViewGroup) main.getActionBar().getCustomView()
				.findViewById(R.id.sliding_tabs)).getChildAt(0);
		Host.waitFor("channels", () -> strip.getChildCount() > 1);
		assertEquals(main.getString(R.string.hot), ((TextView) strip.getChildAt(0).findViewById(R.id.textview)).getText().toString());

		RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
		Host.waitFor("videos", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
		assertTrue(list.getAdapter().getItemCount() > 1);
	}
}
