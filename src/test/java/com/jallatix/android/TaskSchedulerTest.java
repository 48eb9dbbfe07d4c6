/*
 * Checks TaskScheduler's timing by advancing the main looper's clock one second at a time and
 * counting how often each Counted task has run. Counted fills TimedTask's delay, interval and
 * repeat fields, and seconds() moves the clock. The single test schedules three tasks, cancels one
 * at once, and checks run counts at t=4, t=25 and t=55.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scheduler's rules: delays and intervals in seconds, repeats, cancel. */
@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

	/**
	 * Runs are kept in an AtomicInteger so the test thread reads a consistent count, whichever
	 * thread calls run().
	 */
	static final class Counted extends TimedTask {
		final AtomicInteger runs = new AtomicInteger();

		Counted(long delay, long interval, boolean repeating) {
			this.delaySeconds = delay;
			this.intervalSeconds = interval;
			this.repeating = repeating;
		}

		@Override
		public void run() {
			runs.incrementAndGet();
		}
	}

	static void seconds(int seconds) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// Each simulated second also gives other threads 50 ms of real time.
			Thread.sleep(50);
		}
	}

	@Test
	public void tasksRunAfterTheirDelayRepeatAndStopWhenCancelled() throws Exception {
		Counted once = new Counted(5, 1, false);
		Counted repeated = new Counted(0, 10, true);
		Counted cancelled = new Counted(5, 0, false);
		TaskScheduler.getInstance().schedule(once);
		TaskScheduler.getInstance().schedule(repeated);
		TaskScheduler.getInstance().schedule(cancelled);
		TaskScheduler.getInstance().cancel(cancelled);

		seconds(4);
		assertEquals(0, once.runs.get());
		assertEquals(1, repeated.runs.get());
		seconds(21);
		assertEquals(1, once.runs.get());
		// Repeated ran at 0, 10 and 20 seconds; once ran at 5, and its 1-second interval adds no
		// runs because repeating is false.
		assertEquals(3, repeated.runs.get());
		TaskScheduler.getInstance().cancel(repeated);
		seconds(30);
		assertEquals(3, repeated.runs.get());
		assertEquals(0, cancelled.runs.get());
	}
}
