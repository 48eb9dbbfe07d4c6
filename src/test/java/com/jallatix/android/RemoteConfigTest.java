/*
 * Reads two keys from ConfigManager before and after starting the SDK. Before, intervaltime holds
 * its default of 15. Once pid appears, pid is demo-publisher and intervaltime is 30.
 */
package com.jallatix.android;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Remote config: once the SDK starts, the config server's answer replaces the defaults. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

	@Test
	public void configServerAnswerReplacesTheDefaults() throws Exception {
		ConfigManager config = ConfigManager.getInstance();
		assertEquals(15, config.getConfig("intervaltime"));

		JallaTixManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		// pid is null before the answer, so waiting for it marks when the config server's values
		// are in place.
		StandIns.runUntil(() -> config.getConfig("pid") != null);

		assertEquals("demo-publisher", config.getConfig("pid"));
		assertEquals(30, config.getConfig("intervaltime"));
	}
}
