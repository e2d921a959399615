package com.obmelix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServers;

/**
 * Base of the tests that run the app (JJCJApplication from the manifest) against the stand-in servers.
 * Answers arrive on network threads and are posted to the main looper, which the test runs by hand.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@BeforeClass
	public static void startServers() {
		StubServers.ensureStarted();
	}

	/** Runs the main looper until the condition holds, for at most 20 s of real time. */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.nanoTime() + 20_000_000_000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call()))
				return;
			if (System.nanoTime() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** Lets the app's delayed tasks of the next ms milliseconds run. */
	protected static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
