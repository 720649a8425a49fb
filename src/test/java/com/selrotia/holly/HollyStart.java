/*
 * Runs the app from a cold start as one Robolectric test and leaves a screenshot. show() builds
 * SplashActivity, advances the looper half a second at a time until the splash finishes, then
 * builds whatever activity its last intent names, using that intent. Once the hot feed list holds
 * more than one item and another second has passed, it prints the activity's class and draws its
 * decor view into the PNG.
 */
package com.selrotia.holly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.selrotia.holly.app.HollyApplication;
import com.selrotia.holly.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

/**
 * The start command (README): does the host's part. It starts the stub server, launches the
 * manifest's launcher activity under HollyApplication, lets the splash hand over, prints the
 * activity that is showing and saves target/start.png. HollyApplication ends the process when
 * Robolectric terminates it, with status 0 and before JUnit reports: a failed start is printed and
 * ends the process here, with status 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HollyApplication.class, qualifiers = "w360dp-h640dp")
public class HollyStart {

	@Test
	public void start() {
		try {
			show();
		} catch (Throwable failure) {
			failure.printStackTrace();
			System.exit(1);
		}
	}

	private void show() throws Exception {
		Host.server();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Host.waitFor("the splash to hand over", () -> {
			Host.idleFor(500);
			return splash.isFinishing();
		});
		// The splash's last started intent; its class is loaded by name so any activity it names
		// can be built with its extras.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity showing = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		Host.waitFor("the hot feed", () -> {
			RecyclerView list = (RecyclerView) showing.findViewById(R.id.recycler_view);
			return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
		});
		Host.idleFor(1000);
		System.out.println("Showing: " + showing.getClass().getName());

		View root = showing.getWindow().getDecorView();
		// Sized from the laid-out decor view; PNG is lossless, so the quality argument of 100 has
		// no effect.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start.png");
	}
}
