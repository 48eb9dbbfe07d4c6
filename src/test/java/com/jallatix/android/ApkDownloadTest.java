/*
 * Drives JallaTixApkService by hand. Each command is an Intent whose ExtraData bundle holds
 * action, did, lpg and name, and the test passes back into run the intents that the service or its
 * task starts. On the default SDK the download goes to DownloadManager. With SDK_INT forced to 8
 * the service fetches from a LocalHttpServer itself, and progress, failure, retry and completion
 * are read from the latest notification's content intent.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** JallaTixApkService: DownloadManager downloads, and its own DownloadTask where the platform has none. */
@RunWith(RobolectricTestRunner.class)
public class ApkDownloadTest {

	Application app;
	LocalHttpServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		JallaTixManager.getInstance().initialize(app);
		// Creates the external storage root so that Download/ under it can be written.
		Environment.getExternalStorageDirectory().mkdirs();
		// A new server for each test, stopped in tearDown.
		server = new LocalHttpServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static Intent command(int action, String did, String lpg, String name) {
		Bundle extra = new Bundle();
		extra.putInt("action", action);
		extra.putString("did", did);
		extra.putString("lpg", lpg);
		extra.putString("name", name);
		return new Intent().putExtra("ExtraData", extra);
	}

	/** Runs the service's command, as the platform does with a started service's intent. */
	static void run(Intent intent) {
		// create and then startCommand(0, 1) deliver the intent with flags 0 and start id 1, on a
		// new service instance each time.
		Robolectric.buildService(JallaTixApkService.class, intent).create().startCommand(0, 1);
	}

	Notification latest() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last posted notification carries the newest state of the download.
		return shadowOf(manager).getAllNotifications().get(shadowOf(manager).size() - 1);
	}

	/** The next command the download task sends the service, waited for. */
	Intent nextCommand() throws Exception {
		// Polls up to 400 times, 50 ms apart, so it waits about 20 s before failing.
		for (int i = 0; i < 400; i++) {
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no command");
	}

	@Test
	public void downloadManagerDownloadEndsWithTheInstallNotification() throws Exception {
		// a service the system kills is not restarted with a null intent
		assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(JallaTixApkService.class).create().get()
				.onStartCommand(command(0, null, "http://sdk-host.example/apk/game.apk", "game.apk"), 0, 1));
		// On this SDK, action 0 enqueues exactly one DownloadManager request, for lpg.
		DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(manager).getRequestCount());
		DownloadManager.Request request = shadowOf(manager).getRequest(0);
		assertEquals("http://sdk-host.example/apk/game.apk", shadowOf(request).getUri().toString());
		// what the platform's DownloadManager records once the download is done
		request.setTitle("game.apk");
		shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// the app's process has gone by the time the download completes
		ReflectionHelpers.setStaticField(JallaTixManager.class, "instance", ReflectionHelpers.callConstructor(JallaTixManager.class));
		AppEnvironment.appContext = null;

		// The broadcast for download id 0 leads to a service start with action 4. Idling the main
		// looper delivers the broadcast before that start is read.
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
		shadowOf(Looper.getMainLooper()).idle();
		Intent completed = shadowOf(app).getNextStartedService();
		assertEquals(4, completed.getBundleExtra("ExtraData").getInt("action"));
		run(completed);

		// The install notification opens the apk with ACTION_VIEW and the package-archive MIME
		// type.
		Intent install = shadowOf(latest().contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void downloadTaskShowsProgressRetriesAfterFailureAndCompletes() throws Exception {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		run(command(0, null, server.url("/flaky/game.apk"), "game.apk"));
		// The flaky path first answers 503. The task passes it on as StatusCode, and the resulting
		// notification offers action 2, a retry.
		Intent failed = nextCommand();
		assertEquals(503, failed.getBundleExtra("ExtraData").getInt("StatusCode"));
		run(failed);
		Intent retry = shadowOf(latest().contentIntent).getSavedIntent();
		assertEquals(2, retry.getBundleExtra("ExtraData").getInt("action"));

		run(retry);
		Intent done = nextCommand();
		run(done);

		File apk = new File(Environment.getExternalStorageDirectory(), "Download/game.apk");
		assertArrayEquals(server.content, Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(latest().contentIntent).getSavedIntent();
		assertEquals("file://" + apk.getPath(), install.getDataString());
	}

	@Test
	public void cancelStopsTheRunningDownloadAndTheQueuedOneRuns() throws Exception {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 8);
		// The stall path keeps the transfer running. Its notification holds action 1, a cancel.
		run(command(0, null, server.url("/stall/big.apk"), "big.apk"));
		Intent cancel = shadowOf(latest().contentIntent).getSavedIntent();
		assertEquals(1, cancel.getBundleExtra("ExtraData").getInt("action"));
		File temp = new File(Environment.getExternalStorageDirectory(), "Download/big.apk.tp");
		// The .tp file grows while the download runs; reaching 1000 bytes shows the task is under
		// way.
		runUntil(() -> temp.length() >= 1000);
		// queued behind it: a name with no ending, taken already
		File notes = new File(Environment.getExternalStorageDirectory(), "Download/notes");
		Files.write(notes.toPath(), new byte[1]);
		// The second download waits behind the first. Since notes already exists, it is written as
		// notes(1).
		run(command(0, null, server.url("/file/notes"), "notes"));

		run(cancel);

		// The cancel closes the stalled connection within 4 s and deletes the .tp file, and the
		// next command then runs the queued download.
		assertTrue(server.stallClosed.await(4, java.util.concurrent.TimeUnit.SECONDS));
		assertFalse(temp.exists());
		run(nextCommand());
		assertArrayEquals(server.content, Files.readAllBytes(new File(notes.getPath() + "(1)").toPath()));
	}
}
