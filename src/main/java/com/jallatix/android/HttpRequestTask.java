/*
 * Runs a message's HTTP request, reads the whole body into memory and stores the status code and
 * body bytes in the message's result bundle. When the response announces a Content-Length, the
 * body is accepted only if its length matches. The connection is shut down and the callback
 * invoked in every case, exceptions included.
 */
package com.jallatix.android;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

final class HttpRequestTask extends NetworkTask {
	
	public HttpRequestTask(JallaTixMessage target) {
		super(target);
	}
	
	@Override
	public final void run() {
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();		
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", new SNSSSLSocketFactory(),
					443));
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SingleClientConnManager cxMgr = new SingleClientConnManager(params,
					schemeRegistry);
			this.httpClient = new DefaultHttpClient(cxMgr, params);
			HttpUriRequest request = this.message.createHttpRequest();
			HttpResponse response = httpClient.execute(request);
			// Without a Content-Length header, as with chunked encoding, the body is taken as it
			// is with no size check.
			Header[] lengthHeaders = response.getHeaders("Content-Length");
			if (lengthHeaders.length == 0) {
				byte[] result = EntityUtils.toByteArray(response.getEntity());
				this.message.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
				this.message.result.putByteArray("ResponseBody", result);
			} else {
				int targetLength = Integer.parseInt(lengthHeaders[0].getValue());
				byte[] finalResultContent = EntityUtils.toByteArray(response.getEntity());
				// A mismatch replaces the real status with 400 and the text Bad Response Size, and
				// no body is stored.
				if(finalResultContent.length != targetLength) {
					this.message.result.putInt("StatusCode", 400);
					this.message.result.putString("ErrorText", "Bad Response Size");
				} else {
					this.message.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
					this.message.result.putByteArray("ResponseBody", finalResultContent);
				}
			}
		} catch(Exception e) {		
			// A failed request thus leaves only ErrorText, with no StatusCode in the bundle.
			this.message.result.remove("StatusCode");
			this.message.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			// Shutdown runs before the callback, so the callback sees a connection that is already
			// released.
			shutdownConnection();
			if(this.message.callback != null) {
				this.message.callback.onJallaTixMessageFinish(this.message);
			}
		}
		super.run();
	}
}
