package com.jallatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** On start the SDK sends the track files an earlier run left, and its heartbeat the device info. */
@RunWith(RobolectricTestRunner.class)
public class TrackStartTest {

	@Test
	public void startSendsLeftoverFilesAndTheHeartbeat() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File leftover = new File(app.getFilesDir(), "JallaTix/Track/1_left.dat");
		FileStore.writeFile(leftover, "http://trc.adtrack.example/trc/sdk/x.gif?ver=left&adid=" + leftover.hashCode());

		JallaTixManager.getInstance().initialize(app);

		TrackingTest.received("trc.adtrack.example", "adid", String.valueOf(leftover.hashCode()));
		TrackingTest.received("trc.adtrack.example", "uid", DeviceInfo.uniqueId);
		// the device's identifiers travel over https only
		assertEquals("https", TrackingTest.received("trc.adtrack.example", "ver", "M4_01").getString("scheme"));
		TrackingTest.trackFolderEmpties();
		assertFalse(leftover.exists());
	}
}
