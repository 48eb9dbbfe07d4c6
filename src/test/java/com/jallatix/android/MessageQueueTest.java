/*
 * Pushes messages through JallaTixManager to a LocalHttpServer on loopback and checks how each
 * ends. A plain request hands its response to its callback, and cancel drops a message still
 * waiting. Cancel also closes a running request or download, and a download continues a partial
 * temp file with a Range request. Each test starts its own server, and tearDown stops it, which
 * also opens its release latch.
 */
package com.jallatix.android;

import static com.jallatix.android.StandIns.runUntil;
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

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queue's jobs: a request answers its callback, cancel takes a message back or stops it, downloads resume. */
@RunWith(RobolectricTestRunner.class)
public class MessageQueueTest {

	/**
	 * The smallest request message: a GET of the given URL. QueueRulesTest uses it too.
	 */
	static final class GetMessage extends JallaTixReqMessage {
		private final String url;

		GetMessage(String url) {
			this.url = url;
		}

		@Override
		public HttpRequestBase createHttpRequest() {
			return new HttpGet(url);
		}
	}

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

	/**
	 * Fails the test after twenty seconds instead of hanging on a latch that never opens.
	 */
	static void waitFor(CountDownLatch latch) throws InterruptedException {
		assertTrue(latch.await(20, TimeUnit.SECONDS));
	}

	@Test
	public void pushedRequestAnswersItsCallback() throws Exception {
		Bundle result = PushedMessages.send(new GetMessage(server.url("/file")));

		assertEquals(200, result.getInt("StatusCode"));
		assertArrayEquals(server.content, result.getByteArray("ResponseBody"));
	}

	@Test
	public void cancelledWaitingMessageNeverRuns() throws Exception {
		// Sixteen /hold requests answer only once release opens, so the message pushed after them
		// has to wait. This latch counts their callbacks.
		CountDownLatch held = new CountDownLatch(16);
		for (int i = 0; i < 16; i++) {
			GetMessage message = new GetMessage(server.url("/hold"));
			message.callback = new IJallaTixMessageCallback() {
				public void onJallaTixMessageFinish(JallaTixMessage m) {
					held.countDown();
				}
			};
			JallaTixManager.getInstance().pushJallaTixMessage(message);
		}
		GetMessage waiting = new GetMessage(server.url("/waiting"));
		CountDownLatch ran = PushedMessages.callback(waiting);
		JallaTixManager.getInstance().pushJallaTixMessage(waiting);

		// Cancelled while it can only be waiting behind the held requests, before the server lets
		// any of them finish.
		JallaTixManager.getInstance().cancelJallaTixMessage(waiting);
		server.release.countDown();
		waitFor(held);

		// Once all sixteen held requests have finished, slots were free. Neither a callback nor a
		// /waiting entry in the server log shows the cancelled message ran.
		assertFalse(ran.await(1, TimeUnit.SECONDS));
		assertFalse(server.requests.contains("/waiting"));
	}

	@Test
	public void cancelledRunningRequestStops() throws Exception {
		GetMessage message = new GetMessage(server.url("/stall"));
		CountDownLatch finished = PushedMessages.callback(message);
		JallaTixManager.getInstance().pushJallaTixMessage(message);
		// Cancelling only after the server logged the request means the message is cancelled while
		// its body is still streaming.
		runUntil(() -> server.requests.contains("/stall"));

		JallaTixManager.getInstance().cancelJallaTixMessage(message);

		// The stall handler counts this down when a write to the client fails, which shows the
		// client closed the connection.
		assertTrue(server.stallClosed.await(4, TimeUnit.SECONDS));
		waitFor(finished);
		// The callback still runs, but its result has no StatusCode.
		assertFalse(message.result.containsKey("StatusCode"));
	}

	@Test
	public void cancelledDownloadStops() throws Exception {
		JallaTixResMessage message = server.download(dir, "/stall", "stall.bin");
		JallaTixManager.getInstance().pushJallaTixMessage(message);
		File temp = new File(message.tempURL);
		// Waits until the thousand bytes the server flushed at once are in the temp file, so the
		// download is mid-body.
		runUntil(() -> temp.length() >= 1000);

		JallaTixManager.getInstance().cancelJallaTixMessage(message);

		assertTrue(server.stallClosed.await(4, TimeUnit.SECONDS));
		// A cancelled download leaves no target file behind.
		assertFalse(new File(message.targetURL).exists());
	}

	@Test
	public void downloadResumesPartialTempFile() throws Exception {
		JallaTixResMessage message = server.download(dir, "/file", "resumed.bin");
		// A thousand correct bytes already sit in the temp file, as if an earlier download had
		// been cut.
		FileOutputStream partial = new FileOutputStream(message.tempURL);
		partial.write(server.content, 0, 1000);
		partial.close();

		Bundle result = PushedMessages.send(message);

		assertEquals(206, result.getInt("StatusCode"));
		// The request asks for bytes from 1000 on, which is the temp file's length. The 206 answer
		// is appended, so the target equals the whole content, and the temp file is removed
		// afterwards.
		assertTrue(server.requests.contains("/file bytes=1000-"));
		assertArrayEquals(server.content, Files.readAllBytes(new File(message.targetURL).toPath()));
		assertFalse(new File(message.tempURL).exists());
	}
}
