/*
 * Downloads a response body straight into a temporary file, appending to what is already there so
 * an interrupted transfer can continue, and renames the file to its final path once its size
 * checks out. It builds its own HTTP client, stores the status code in the message's result
 * bundle, and reports back through the message's callback whether the transfer succeeded, failed
 * the size check or threw.
 */
package com.jallatix.android;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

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

final class FileDownloadTask extends NetworkTask {
	/**
	 * Streams are kept as fields so shutdownConnection can close them while run is still reading,
	 * which ends the transfer.
	 */
	private InputStream is;
	private BufferedInputStream bis;
	private FileOutputStream fs;
	public FileDownloadTask(JallaTixResMessage target) {
		super(target);
	}
	
	@Override
	public final void shutdownConnection() {
		super.shutdownConnection();
		try {
			// The null checks cover a shutdown that arrives before run has opened the streams.
			if(this.bis != null) {
				this.bis.close();
			}
			if(this.is != null) {
				this.is.close();
			}
			if(this.fs != null) {
				this.fs.close();
			}
		} catch(IOException ioe) {			
		}
	}
	
	@Override
	public final void run() {
		JallaTixResMessage targetRes = (JallaTixResMessage)this.message;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", new SNSSSLSocketFactory(),
					443));
			HttpParams params = new BasicHttpParams();
			// Connect and read timeouts are both 5000 ms, so a stalled server ends in an exception
			// that the catch below reports as status 400.
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SingleClientConnManager cxMgr = new SingleClientConnManager(params,
					schemeRegistry);
			this.httpClient = new DefaultHttpClient(cxMgr, params);
			HttpUriRequest request = targetRes.createHttpRequest();
			HttpResponse response = this.httpClient.execute(request);
			int code = response.getStatusLine().getStatusCode();
			targetRes.result.putInt("StatusCode", code);
			if(code < 400) {
				File targetFile = new File(targetRes.tempURL);
				if(!targetFile.exists()) {
					targetFile.createNewFile();
				}
				// A resumable request answered with anything but 206 Partial Content has received
				// the whole file, so the partial data is dropped and the offset reset; otherwise
				// the new bytes are appended after the resumeOffset bytes already on disk.
				if(targetRes.resumable && code != 206) {
					targetFile.delete();
					targetFile.createNewFile();
					targetRes.resumeOffset = 0;
				}
				this.is = response.getEntity().getContent();
				this.bis = new BufferedInputStream(is);
				// Append mode keeps any bytes from an earlier attempt in front of the new ones.
				this.fs = new FileOutputStream(targetFile, true);			
				byte[] buf = new byte[65536];
				int readSize = 0;
				while((readSize = this.bis.read(buf)) != -1) {
					this.fs.write(buf,0,readSize);
				}
				this.bis.close();
				this.is.close();
				this.fs.close();
				// The file must hold the Content-Length bytes plus those kept from before: with
				// resumeOffset 1000 and Content-Length 4000 it must be 5000 bytes, else it is
				// deleted and 400 reported. A missing header makes the index throw, which the
				// catch also turns into 400.
				Header contentHeader = response.getHeaders("Content-Length")[0];
				int targetLength = Integer.parseInt(contentHeader.getValue());
				if(targetFile.length() != (targetLength + targetRes.resumeOffset)) {
					targetFile.delete();
					targetRes.result.putInt("StatusCode", 400);
				} else {
					targetFile.renameTo(new File(targetRes.targetURL));
				}
			}
		} catch(Exception e) {
			targetRes.result.putInt("StatusCode", 400);
			targetRes.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			if(targetRes.callback != null) {
				targetRes.callback.onJallaTixMessageFinish(targetRes);
			}
		}
		super.run();
	}
}
