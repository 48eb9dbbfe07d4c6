package com.jallatix.android;

import org.apache.http.client.HttpClient;

abstract class NetworkTask implements Runnable {

	protected JallaTixMessage message;
	protected HttpClient httpClient;

	protected NetworkTask(JallaTixMessage message) {
		this.message = message;
	}

	/**
	 * Does nothing until a subclass has set httpClient.
	 */
	public void shutdownConnection() {
		if (this.httpClient != null) {
			this.httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reports this message as finished to the queue manager.
	 */
	public void run() {
		MessageQueueManager.getInstance().onTaskFinished(message);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		this.message = null;
	}

}
