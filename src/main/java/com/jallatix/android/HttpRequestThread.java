/*
 * Runs one HTTP request for a cached-file message. It builds a client with http and https schemes
 * and 5-second connect and read timeouts, executes the message's own request, and records only the
 * status code in the message result. The message callback is invoked in finally whether the
 * request succeeds or not, and super.run() follows.
 */
package com.jallatix.android;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 网络请求线程
 * 
 */
final class HttpRequestThread extends NetworkTask {

	/**
	 * 构造网络请求线程
	 * 
	 * @param requestMsg
	 *            请求消息
	 */
	HttpRequestThread(final CachedFileMessage requestMsg) {
		super(requestMsg);
	}

	@Override
	public final void run() {

		try {

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", new SNSSSLSocketFactory(),
					443));

			HttpParams params = new BasicHttpParams();
			// Both timeouts are 5000 ms, so a stalled connect or read fails after about five
			// seconds.
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			ClientConnectionManager manager = new SingleClientConnManager(
					params, registry);
			HttpClient httpClient = new DefaultHttpClient(manager, params);
			HttpResponse response = httpClient
					.execute(message.createHttpRequest());
			message.result.putInt("StatusCode", response.getStatusLine()
					.getStatusCode());
			manager.shutdown();

		} catch (Exception e) {

			// On any exception StatusCode stays unset, and Bundle.getInt reads it as 0; the
			// one-second pause delays that failure report.
			try {
				Thread.sleep(1000L, 0);
			} catch (InterruptedException e1) {
			}

		} finally {

			// Without a callback, the result is never delivered back to a dispatcher.
			if (message.callback != null) {
				message.callback.onJallaTixMessageFinish(message);
			}
		}

		super.run();
	}
}
