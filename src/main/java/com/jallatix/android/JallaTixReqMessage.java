package com.jallatix.android;

import android.os.Bundle;

/**
 * Request message of type 1. It carries its parameters in params and runs as an HttpRequestTask.
 */
public class JallaTixReqMessage extends JallaTixMessage {

	public Bundle params;

	public JallaTixReqMessage() {
		super();

		this.type = 1;
		this.params = new Bundle();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.params.clear();
	}

	@Override
	public Runnable createMessageRunnable() {
		return new HttpRequestTask(this);
	}

}
