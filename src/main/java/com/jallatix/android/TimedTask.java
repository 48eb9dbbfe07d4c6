package com.jallatix.android;

import java.util.UUID;

/**
 * Scheduled unit with a delay, an interval and a repeat flag; uuid identifies each instance.
 */
abstract class TimedTask implements Runnable {

	public long delaySeconds;
	public long intervalSeconds;
	public boolean repeating;

	public UUID uuid;

	protected TimedTask() {
		this.uuid = UUID.randomUUID();
	}

	public void run() {

	}

}
