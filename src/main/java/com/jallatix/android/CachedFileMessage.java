package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Type 3 message whose file holds the whole request URL written by a track handler.
 */
final class CachedFileMessage extends JallaTixMessage {

	public String filePath;

	public CachedFileMessage() {
		super();

		this.type = 3;
	}

	@Override
	public final HttpRequestBase createHttpRequest() {
		File cacheFile = new File(filePath);
		String requestURL = FileStore.readFile(cacheFile);

		HttpGet request = new HttpGet(requestURL);
		// Asks the server to close the connection after this single request.
		request.setHeader("Connection", "close");

		return request;
	}

	@Override
	public final Runnable createMessageRunnable() {
		return new HttpRequestThread(this);
	}

}
