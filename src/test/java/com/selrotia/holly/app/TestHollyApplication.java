/*
 * Replaces the real application in tests. Before the normal startup, it stops and clears the
 * process-wide VolleyManager instance through reflection. It also counts terminations instead of
 * acting on them.
 */
package com.selrotia.holly.app;

import com.selrotia.holly.net.VolleyManager;

import java.lang.reflect.Field;

/**
 * The application under test. Robolectric calls onTerminate after every test, and
 * HollyApplication's ends the process: here it is only counted. Each test starts as a new process
 * would, without the previous test's request queue (whose deliveries Robolectric dropped with
 * that test's main looper).
 */
public class TestHollyApplication extends HollyApplication {

	public int terminated;

	@Override
	public void onCreate() {
		try {
			// The private static field is reached by reflection. If the field is renamed, the
			// lookup fails and the test fails at startup with an IllegalStateException.
			Field queue = VolleyManager.class.getDeclaredField("instance");
			queue.setAccessible(true);
			VolleyManager previous = (VolleyManager) queue.get(null);
			if (previous != null) {
				// The old queue is stopped before its reference is dropped, so it no longer
				// dispatches once it is unreachable.
				previous.requestQueue.stop();
				queue.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Runs only after the reset, so the parent's startup never sees the previous test's
		// VolleyManager.
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		terminated++;
	}
}
