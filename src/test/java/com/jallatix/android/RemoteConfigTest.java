package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote config: once the SDK starts, the config server's answer replaces the defaults. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	/** Lets the SDK's clock run a second at a time until the condition holds. */
	static void runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Thread.sleep(100);
		}
	}

	@Test
	public void configServerAnswerReplacesTheDefaults() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		assertEquals(15, config.getConfig("intervaltime"));

		JallaTixManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		runUntil(() -> config.getConfig("pid") != null);

		assertEquals("demo-publisher", config.getConfig("pid"));
		assertEquals(30, config.getConfig("intervaltime"));
	}
}
