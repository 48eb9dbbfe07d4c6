/*
 * Checks the rules around the message queue, with one LocalHttpServer per test. Twelve held
 * requests block a download but not a further request, and two downloads of one source to one
 * target share one server request. An existing target is answered with 200 and no request, and a
 * server that ignores Range still yields the full file. A download cut short fails with 400 and
 * leaves neither file.
 */
package com.jallatix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the queue: priorities, shared downloads and what a download keeps. */
@RunWith(RobolectricTestRunner.class)
public class QueueRulesTest {

	LocalHttpServer server;
	File dir;

	@Before
	public void setUp() throws Exception {
		server = new LocalHttpServer();
		dir = RuntimeEnvironment.getApplication().getFilesDir();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void downloadsWaitWhileTwelveTasksRunButRequestsDoNot() throws Exception {
		// Twelve /hold requests stay open until release opens. By the test's name, that is enough
		// running tasks to make a download wait.
		for (int i = 0; i < 12; i++) {
			JallaTixManager.getInstance().pushJallaTixMessage(
					new MessageQueueTest.GetMessage(server.url("/hold")));
		}
		// The ?waiting query tells this download apart from the plain /file request below in the
		// server's log, though both get the same content.
		JallaTixResMessage waiting = server.download(dir, "/file?waiting", "waiting.bin");
		CountDownLatch downloaded = PushedMessages.callback(waiting);
		JallaTixManager.getInstance().pushJallaTixMessage(waiting);

		// The plain request completes while the twelve are held, and by then the download's
		// callback has not run.
		Bundle request = PushedMessages.send(new MessageQueueTest.GetMessage(server.url("/file")));
		assertEquals(200, request.getInt("StatusCode"));
		assertEquals(1, downloaded.getCount());

		// Releasing the held requests frees slots, after which the waiting download finishes with
		// 200.
		server.release.countDown();
		assertTrue(downloaded.await(20, TimeUnit.SECONDS));
		assertEquals(200, waiting.result.getInt("StatusCode"));
	}

	@Test
	public void messagesForOneSourceShareOneDownload() throws Exception {
		JallaTixResMessage first = server.download(dir, "/file", "shared.bin");
		JallaTixResMessage second = server.download(dir, "/file", "shared.bin");
		CountDownLatch firstDone = PushedMessages.callback(first);
		// Cleared so that only requests made by these two messages are counted.
		server.requests.clear();

		JallaTixManager.getInstance().pushJallaTixMessage(first);
		Bundle result = PushedMessages.send(second);

		assertTrue(firstDone.await(20, TimeUnit.SECONDS));
		assertEquals(200, result.getInt("StatusCode"));
		assertEquals(200, first.result.getInt("StatusCode"));
		// Both messages got 200 from a single server request, so the second did not fetch the
		// source again.
		assertEquals(1, server.requests.size());
	}

	@Test
	public void existingTargetIsAnsweredWithoutARequest() throws Exception {
		JallaTixResMessage message = server.download(dir, "/file", "present.bin");
		// Only the target's presence counts, so a one-byte target is enough.
		Files.write(new File(message.targetURL).toPath(), new byte[] { 1 });

		assertEquals(200, PushedMessages.send(message).getInt("StatusCode"));
		// The server log is empty, so the answer came from the existing file alone.
		assertTrue(server.requests.isEmpty());
	}

	@Test
	public void serverIgnoringTheRangeRestartsTheTempFile() throws Exception {
		JallaTixResMessage message = server.download(dir, "/norange", "restarted.bin");
		FileOutputStream partial = new FileOutputStream(message.tempURL);
		// Seven hundred zero bytes pose as a partial download. /norange answers the Range request
		// with 200 and the whole body, so the full-content match below shows those bytes were
		// discarded.
		partial.write(new byte[700]);
		partial.close();

		assertEquals(200, PushedMessages.send(message).getInt("StatusCode"));
		assertArrayEquals(server.content, Files.readAllBytes(new File(message.targetURL).toPath()));
	}

	@Test
	public void cutDownloadFailsWithoutATarget() throws Exception {
		JallaTixResMessage message = server.download(dir, "/stall", "cut.bin");
		CountDownLatch done = PushedMessages.callback(message);
		JallaTixManager.getInstance().pushJallaTixMessage(message);
		// Lets the stall handler send its first thousand bytes. Release then makes it close the
		// response short of its declared length.
		Thread.sleep(500);
		server.release.countDown();

		assertTrue(done.await(20, TimeUnit.SECONDS));
		// A download that ends short fails with 400, and both its temp file and its target file
		// are gone.
		assertEquals(400, message.result.getInt("StatusCode"));
		assertFalse(new File(message.tempURL).exists());
		assertFalse(new File(message.targetURL).exists());
	}
}
