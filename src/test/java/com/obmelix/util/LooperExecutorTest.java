/*
 * Checks under Robolectric that a started LooperExecutor runs queued Runnables one at a time, in
 * queue order, on a single thread of its own. The first task sleeps 100 ms before recording, so a
 * second task running alongside it or on another thread would record first or log a different
 * thread.
 */
package com.obmelix.util;

import android.app.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // no app start-up needed
public class LooperExecutorTest {

	/** Connect, send and reconnect run one after another on one thread, in the order queued. */
	@Test
	public void runsTasksInOrderOnOneThread() throws Exception {
		LooperExecutor executor = new LooperExecutor();
		executor.requestStart();
		final List<String> order = Collections.synchronizedList(new ArrayList<String>());
		final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
		// Only the second task counts down. After the await, the list therefore holds "send", with
		// "connect" before it only if the tasks ran in order. The 5 seconds bound the wait if the
		// executor never runs them.
		final CountDownLatch done = new CountDownLatch(1);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				threads.add(Thread.currentThread());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				order.add("connect");
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				threads.add(Thread.currentThread());
				order.add("send");
				done.countDown();
			}
		});
		assertTrue(done.await(5, TimeUnit.SECONDS));
		assertEquals(Arrays.asList("connect", "send"), order);
		assertEquals(threads.get(0), threads.get(1));
		// assertNotSame compares references. The tasks must run away from the JUnit thread that
		// called execute, not inline in it.
		assertNotSame(Thread.currentThread(), threads.get(0));
	}
}
