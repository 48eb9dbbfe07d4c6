/*
 * Seeds backdated files in the app's JallaTix/Temp and JallaTix/Cache folders, starts the SDK,
 * then waits for the eight-day-old files to vanish and checks that the six-day-old one survives.
 * The cleanup is not finished when initialize returns, so the test polls instead of asserting at
 * once.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Once the SDK has started, its cleanup deletes Temp/ and Cache/ files older than seven days. */
@RunWith(RobolectricTestRunner.class)
public class CacheCleanupTest {

	/**
	 * Names the file after its age in milliseconds, so files in one folder do not collide: eight
	 * days gives 691200000.dat. setLastModified backdates the file relative to now, so it looks
	 * that old without any waiting.
	 */
	static File file(File dir, long ageMillis) {
		File file = new File(dir, ageMillis + ".dat");
		FileStore.writeFile(file, "x");
		file.setLastModified(System.currentTimeMillis() - ageMillis);
		return file;
	}

	@Test
	public void filesOlderThanSevenDaysAreDeleted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		long day = 24 * 60 * 60 * 1000L;
		File oldTemp = file(new File(app.getFilesDir(), "JallaTix/Temp"), 8 * day);
		File oldCache = file(new File(app.getFilesDir(), "JallaTix/Cache"), 8 * day);
		// Six days is under the seven-day cutoff. This file shares the Cache folder with an old
		// one, which shows the cut is made per file, not per folder.
		File recent = file(new File(app.getFilesDir(), "JallaTix/Cache"), 6 * day);

		JallaTixManager.getInstance().initialize(app);

		// The recent file is checked only after both old files are gone.
		runUntil(() -> !oldTemp.exists() && !oldCache.exists());
		assertTrue(recent.exists());
	}
}
