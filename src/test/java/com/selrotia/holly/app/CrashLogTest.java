/*
 * Checks what happens when a worker thread dies with an uncaught exception. The exception's cause
 * is an IOException. The test expects the exception line and the cause line to be written to
 * crash/crash.log under the external cache directory. It also expects exactly one onTerminate
 * call, as counted by TestHollyApplication.
 */
package com.selrotia.holly.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.selrotia.holly.Host;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

	@Test
	public void uncaughtExceptionIsLoggedAndEndsApp() throws Exception {
		// The log is written under the external cache directory, so storage is reported as mounted
		// before the crash.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		TestHollyApplication app = (TestHollyApplication) Host.app();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("worker failed", new java.io.IOException("disk gone"));
		});
		worker.start();
		// join only guarantees the worker has already thrown. Termination is awaited separately
		// because it is expected on the main thread.
		worker.join();
		Host.waitFor("terminate on the main thread", () -> app.terminated == 1);

		String log = FileUtils.readFileToString(new File(app.getExternalCacheDir(), "crash/crash.log"),
				StandardCharsets.UTF_8);
		assertTrue(log, log.contains("IllegalStateException: worker failed"));
		assertTrue(log, log.contains("IOException: disk gone"));
		// A second run of the crash handler would make this count 2.
		assertEquals(1, app.terminated);
	}
}
