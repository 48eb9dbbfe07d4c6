package com.jallatix.android;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * Download message of type 2. The request is built from sourceURL, and any existing file at
 * tempURL decides whether the download resumes.
 */
public class JallaTixResMessage extends JallaTixMessage {

	public String sourceURL;
	public String tempURL;
	public String targetURL;

	Boolean resumable;
	long resumeOffset;

	public JallaTixResMessage() {
		super();

		this.type = 2;
	}

	@Override
	public HttpRequestBase createHttpRequest() {
		HttpGet value = new HttpGet(this.sourceURL);

		// Continue a partial download from the end of the temp file
		File tempFile = new File(this.tempURL);
		// A 1000-byte temp file gives "Range: bytes=1000-", asking only for the rest. resumeOffset
		// keeps that same length.
		if (tempFile.exists()) {
			this.resumable = true;
			this.resumeOffset = tempFile.length();
			value.setHeader("Range",
					String.format("bytes=%d-", tempFile.length()));
		} else {
			this.resumable = false;
		}

		return value;
	}

	@Override
	public Runnable createMessageRunnable() {
		return new FileDownloadTask(this);
	}

}
