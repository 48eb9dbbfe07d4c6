/*
 * Downloads a resource over HTTP or HTTPS into a temporary file, appending to any partial file,
 * and renames it to the target path once its length matches the expected size. The result receives
 * the status code, or 400 on an exception or a size mismatch. Whatever the outcome, the finally
 * block starts the service with action 3 and the message id. While reading, a notification shows
 * progress at most every two seconds, and tapping it sends action 1 with the same id.
 */
package com.jallatix.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

final class DownloadTask extends NetworkTask {

	private FileOutputStream fileOutput;
	private BufferedInputStream bufferedStream;
	private InputStream responseStream;

	public DownloadTask(JallaTixResMessage msg) {
		super(msg);
	}

	/**
	 * Closes the streams that run keeps in fields, after the base class shuts down the connection.
	 * Each field is nulled so a second call does nothing, and IOExceptions are ignored.
	 */
	@Override
	public final void shutdownConnection() {
		super.shutdownConnection();
		try {
			if (this.bufferedStream != null) {
				this.bufferedStream.close();
			}
			this.bufferedStream = null;
			if (this.responseStream != null) {
				this.responseStream.close();
			}
			this.responseStream = null;
			if (this.fileOutput != null) {
				this.fileOutput.close();
			}
			this.fileOutput = null;
		} catch (IOException e) {
		}
	}

	@Override
	public final void run() {
		JallaTixResMessage msg = (JallaTixResMessage) this.message;
		try {
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https",
					new SNSSSLSocketFactory(), 443));
			HttpParams params = new BasicHttpParams();
			// Connect and read timeouts are both 5000 ms, so a stalled server ends in an exception
			// that is reported as status 400.
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			SingleClientConnManager conn = new SingleClientConnManager(params,
					schemeRegistry);
			this.httpClient = new DefaultHttpClient(conn, params);
			HttpResponse resp = this.httpClient
					.execute(msg.createHttpRequest());
			int statusCode = resp.getStatusLine().getStatusCode();
			msg.result.putInt("StatusCode", statusCode);
			// Only statuses below 400 are read. For 400 and above, the result carries just the
			// status code before the finally block reports it.
			if (statusCode < 400) {
				Header[] contentLength = resp
						.getHeaders("Content-Length");
				// Requires a Content-Length header. If it is missing, the array access throws and
				// the catch reports 400.
				int fileSize = Integer.parseInt(contentLength[0].getValue());
				File file = new File(msg.tempURL);
				if (!file.exists())
					file.createNewFile();
				// 服务器未返回206时不能续传，重新下载
				if (msg.resumable && statusCode != 206) {
					// The server ignored the range and sent the whole file, so the partial file is
					// dropped and the offset reset. With a 206 reply, the file already holds
					// resumeOffset bytes and Content-Length counts only the rest.
					file.delete();
					file.createNewFile();
					msg.resumeOffset = 0;
				}
				// Progress starts from the bytes already on disk. For example, 300 bytes on disk
				// plus a Content-Length of 700 is shown against a total of 1000.
				int downloadSize = (int) file.length();
				long lastProgressReportTime = System.currentTimeMillis();
				updateProgressNotification(downloadSize, (int) (fileSize + msg.resumeOffset));
				this.responseStream = resp.getEntity().getContent();
				this.bufferedStream = new BufferedInputStream(
						this.responseStream);
				// Opened in append mode so new bytes follow the resumed part.
				this.fileOutput = new FileOutputStream(file, true);
				byte[] buffer = new byte[65535];
				int count = 0;
				while ((count = this.bufferedStream.read(buffer)) != -1) {
					this.fileOutput.write(buffer, 0, count);
					long currentTime = System.currentTimeMillis();
					if (currentTime - lastProgressReportTime > 2000l) {
						downloadSize = (int) file.length();
						updateProgressNotification(downloadSize,
								(int) (fileSize + msg.resumeOffset));
						lastProgressReportTime = currentTime;
					}
				}
				this.bufferedStream.close();
				this.responseStream.close();
				this.fileOutput.close();
				// Expected length is the response body plus the resumed offset. For example, 300 +
				// 700 must equal 1000, and any other length deletes the file and reports 400.
				if (file.length() != fileSize + msg.resumeOffset) {
					file.delete();
					msg.result.putInt("StatusCode", 400);
				} else {
					file.renameTo(new File(msg.targetURL));
				}
			}
		} catch (Exception e) {
			msg.result.putInt("StatusCode", 400);
			msg.result.putString("ErrorText", e.getLocalizedMessage());
		} finally {
			// Runs on both success and failure, so the service always learns the outcome of this
			// message id.
			Context context = AppEnvironment.appContext;
			Intent intent = new Intent(context, JallaTixApkService.class);
			msg.result.putInt("action", 3);
			msg.result.putString("did", msg.uuid.toString());
			intent.putExtra("ExtraData", msg.result);
			context.startService(intent);
		}
	}

	/**
	 * Casts the message to ApkDownloadMessage for its title. The percentage is computed in long
	 * arithmetic: 250 of 1000 gives 25. A total of 0 throws ArithmeticException, which run's catch
	 * reports as 400.
	 */
	private void updateProgressNotification(int currentSize, int totalSize) {
		Context context = AppEnvironment.appContext;
		ApkDownloadMessage asm = (ApkDownloadMessage) this.message;
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, JallaTixApkService.class);
		Bundle bundle = new Bundle();
		bundle.putString("did", asm.uuid.toString());
		bundle.putInt("action", 1);
		intent.putExtra("ExtraData", bundle);
		// The id's hash serves as both the request code and the notification id, so each update
		// replaces the same notification and each download keeps its own pending intent.
		int requestCode = asm.uuid.hashCode();
		PendingIntent pi = PendingIntent.getService(context, requestCode,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.tickerText = asm.title;
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		String content = "\u4e0b\u8f7d\u4e2d"
				+ (int) (currentSize * 100L / totalSize) + "%\uFF0C\u70b9\u51fb\u53d6\u6d88\u4e0b\u8f7d";
		notification.setLatestEventInfo(context, asm.title, content, pi);
		manager.notify(asm.uuid.hashCode(), notification);
	}
}
