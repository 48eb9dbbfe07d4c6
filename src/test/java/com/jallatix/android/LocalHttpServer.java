package com.jallatix.android;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: an HTTP server in the test JVM on 127.0.0.1. /file serves {@link #content} with
 * Range support (or ignoring it under /norange); /hold answers only once {@link #release} opens;
 * /stall sends the headers and the content a byte at a time until release, then closes early;
 * /flaky fails its first request with 503.
 */
public final class LocalHttpServer {

	public final byte[] content = new byte[100000];
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	public final CountDownLatch release = new CountDownLatch(1);
	/** Counted down when the client closes a /stall download. */
	public final CountDownLatch stallClosed = new CountDownLatch(1);
	private final HttpServer server;

	public LocalHttpServer() throws IOException {
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) (i * 31 + i / 256);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 64);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** A download of path to dir/name through dir/name.tmp. */
	public JallaTixResMessage download(File dir, String path, String name) {
		JallaTixResMessage message = new JallaTixResMessage();
		message.sourceURL = url(path);
		message.tempURL = new File(dir, name + ".tmp").getPath();
		message.targetURL = new File(dir, name).getPath();
		return message;
	}

	public void stop() {
		release.countDown();
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String range = exchange.getRequestHeaders().getFirst("Range");
		requests.add(path + (range != null ? " " + range : ""));
		try {
			if (path.startsWith("/hold") || path.startsWith("/stall")) {
				if (path.startsWith("/stall")) {
					exchange.sendResponseHeaders(200, content.length);
					OutputStream out = exchange.getResponseBody();
					out.write(content, 0, 1000);
					out.flush();
					try {
						for (int sent = 1000; !release.await(100, TimeUnit.MILLISECONDS); sent++) {
							out.write(content[sent]);
							out.flush();
						}
					} catch (IOException closed) {
						stallClosed.countDown();
					}
					exchange.close();
					return;
				}
				release.await(30, TimeUnit.SECONDS);
			}
			if (path.startsWith("/flaky") && requests.stream().filter(r -> r.startsWith("/flaky")).count() == 1) {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
				return;
			}
			int from = 0;
			int status = 200;
			if (range != null && !path.startsWith("/norange")) {
				from = Integer.parseInt(range.replaceAll("\\D", ""));
				status = 206;
			}
			exchange.sendResponseHeaders(status, content.length - from);
			exchange.getResponseBody().write(content, from, content.length - from);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		exchange.close();
	}
}
