/*
 * One process-wide Handler thread holds every pending run, and each run is posted with its
 * TimedTask as the token, so cancel drops whatever run of that task is queued.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

/**
 * Runs TimedTasks on its own thread: first after delaySeconds, then every intervalSeconds while
 * repeating.
 */
final class TaskScheduler {

	private static TaskScheduler instance = new TaskScheduler();

	public static TaskScheduler getInstance() {
		return instance;
	}

	private Handler handler;

	private TaskScheduler() {
		HandlerThread thread = new HandlerThread("TaskScheduler");
		thread.start();
		this.handler = new Handler(thread.getLooper());
	}

	public void schedule(TimedTask task) {
		post(task, task.delaySeconds);
	}

	public void cancel(TimedTask task) {
		this.handler.removeCallbacksAndMessages(task);
	}

	private void post(final TimedTask task, long seconds) {
		this.handler.postAtTime(new Runnable() {
			public void run() {
				// The next run is queued before task.run, so a cancel called inside run also
				// removes it. With a delay of 2 and an interval of 30, runs fall at 2 s, 32 s and
				// 62 s of uptime.
				if (task.repeating) {
					post(task, task.intervalSeconds);
				}
				task.run();
			}
		}, task, SystemClock.uptimeMillis() + seconds * 1000L);
	}
}
