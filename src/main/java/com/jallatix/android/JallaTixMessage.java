package com.jallatix.android;

import android.os.Bundle;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;

/**
 * Base for queued messages. Each gets a random uuid, which the dispatchers use as its key, and an
 * empty result bundle.
 */
public abstract class JallaTixMessage implements IJallaTixMessage {

	public IJallaTixMessageCallback callback;
	public Bundle result;

	int type;
	UUID uuid;

	protected JallaTixMessage() {
		this.result = new Bundle();
		this.uuid = UUID.randomUUID();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.result.clear();
	}

	/**
	 * Default builds no request; subclasses override this.
	 */
	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException {
		return null;
	}

	public Runnable createMessageRunnable() {
		return null;
	}

}
