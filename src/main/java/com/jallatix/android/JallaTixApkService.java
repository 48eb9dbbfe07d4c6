/*
 * Background service that downloads APK files into the public Downloads folder and posts
 * notifications to cancel, retry or install them, driven by an action code in the ExtraData bundle
 * of each start intent. On SDK 9 and later, downloads go to the system DownloadManager, and action
 * 4 turns a finished one into an install notification. On older systems the service keeps its own
 * static registry and queue and runs one download task at a time on a new thread; action 3 carries
 * a finished download's outcome, and actions 1 and 2 cancel or retry.
 */
package com.jallatix.android;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class JallaTixApkService extends Service {

	/**
	 * Downloads the service still tracks, keyed by UUID string, from queuing until success or
	 * cancel; a failed download stays here so it can be retried.
	 */
	private static ConcurrentHashMap<String, ApkDownloadMessage> activeTasks = new ConcurrentHashMap<String, ApkDownloadMessage>();
	/**
	 * Downloads waiting for the single running slot, in order of arrival.
	 */
	private static LinkedBlockingQueue<ApkDownloadMessage> pendingTasks = new LinkedBlockingQueue<ApkDownloadMessage>();
	/**
	 * The download running now, or null when the slot is free.
	 */
	private static DownloadTask currentTask;
	
	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		Bundle extra = intent.getBundleExtra("ExtraData");
		switch(extra.getInt("action")) {
		case 0:
			File file = Environment.getExternalStorageDirectory();
			File tempDF = new File(file.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/");
			tempDF.mkdirs();
			// Only the last path segment of the given name is kept, so a name with directories
			// still lands directly in Downloads.
			String fileName = new File(extra.getString("name")).getName();
			String fullPath = file.getPath() + "/" + Environment.DIRECTORY_DOWNLOADS + "/" + fileName;
			String extension = fileName.lastIndexOf(".") < 0 ? "" : fileName.substring(fileName.lastIndexOf("."));
			file = new File(fullPath);
			Integer newDupCount = 1;
			// A taken name gets a counter before the extension, rebuilt from the original path
			// each time: if game.apk exists the next tries are game(1).apk, then game(2).apk.
			while(file.exists()) {
				file = new File(fullPath.substring(0, fullPath.length() - extension.length()) + "(" + newDupCount.toString() + ")" + extension);
				newDupCount++;
			}
			// DownloadManager exists from SDK 9; nothing is added to the service's own registry or
			// queue for such a download.
			if(Build.VERSION.SDK_INT >= 9) {
				DownloadManager dM = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request dRequest = new DownloadManager.Request(Uri.parse(extra.getString("lpg")));
				dRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file.getName());
				dRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				dRequest.setAllowedOverRoaming(true);
				dRequest.setMimeType("application/vnd.android.package-archive");
				dM.enqueue(dRequest);
			} else {
				ApkDownloadMessage dMsg = new ApkDownloadMessage();
				dMsg.sourceURL = extra.getString("lpg");
				dMsg.title = extra.getString("name");
				dMsg.targetURL = file.getPath();
				// The temporary file is derived from the path before deduplication, while the
				// final target uses the unique name.
				dMsg.tempURL = fullPath + ".tp";
				JallaTixApkService.activeTasks.put(dMsg.uuid.toString(), dMsg);
				JallaTixApkService.pendingTasks.add(dMsg);
				Context context = AppEnvironment.appContext;
				NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				Intent cIntent = new Intent(context, JallaTixApkService.class);
				Bundle cExtra = new Bundle();
				cExtra.putString("did", dMsg.uuid.toString());
				cExtra.putInt("action", 1);
				cIntent.putExtra("ExtraData", cExtra);
				// The UUID hash is both the PendingIntent request code and the notification ID, so
				// each download has its own cancel intent and later notifications for it replace
				// this one.
				PendingIntent pCancelIntent = PendingIntent.getService(context, dMsg.uuid.hashCode(), cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification downloadNotification = new Notification();
				downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
				downloadNotification.tickerText = dMsg.title;
				downloadNotification.icon = android.R.drawable.stat_sys_download;
				downloadNotification.setLatestEventInfo(context, dMsg.title, "下载准备中，点击取消下载", pCancelIntent);
				nm.notify(dMsg.uuid.hashCode(), downloadNotification);
				this.startNextDownload();
			}
			break;
		case 1:
			Log.d("ApkService", extra.getString("did"));
			String dID = extra.getString("did");
			// Unknown IDs are ignored, so a repeated cancel does nothing.
			if(JallaTixApkService.activeTasks.containsKey(dID)) {
				ApkDownloadMessage target = JallaTixApkService.activeTasks.get(dID);
				JallaTixApkService.activeTasks.remove(dID);
				// A download no longer in the queue is taken to be the running one: its connection
				// is shut down, the slot freed and its partial temp file deleted.
				if(JallaTixApkService.pendingTasks.contains(target)) {
					JallaTixApkService.pendingTasks.remove(target);
				} else {
					if(JallaTixApkService.currentTask != null) {
						JallaTixApkService.currentTask.shutdownConnection();
						JallaTixApkService.currentTask = null;
					}
					File tempFile = new File(target.tempURL);
					tempFile.delete();
				}
				Context appContext = this.getApplicationContext();
				NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(target.uuid.hashCode());
				this.startNextDownload();
			}
			break;
		case 2:
			if(JallaTixApkService.activeTasks.containsKey(extra.getString("did"))) {
				ApkDownloadMessage rTask = JallaTixApkService.activeTasks.get(extra.getString("did"));
				// The old result is discarded before requeueing; the entry is still in activeTasks
				// because the failure branch leaves it there.
				rTask.result = new Bundle();
				JallaTixApkService.pendingTasks.add(rTask);
				this.startNextDownload();
			}
			break;
		case 3:
			String targetDID = extra.getString("did");
			if(JallaTixApkService.activeTasks.containsKey(targetDID)) {
				ApkDownloadMessage target = JallaTixApkService.activeTasks.get(extra.getString("did"));
				// getInt returns 0 when StatusCode is absent, so a report counts as failed only
				// with an ErrorText or a status of 400 or more.
				if(extra.containsKey("ErrorText") || (extra.getInt("StatusCode") >= 400)) {
					//fail
					Context context = AppEnvironment.appContext;
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent cIntent = new Intent(context, JallaTixApkService.class);
					Bundle cExtra = new Bundle();
					cExtra.putString("did", target.uuid.toString());
					// Tapping the failure notification sends action 2 for the same ID, which
					// requeues the download.
					cExtra.putInt("action", 2);
					cIntent.putExtra("ExtraData", cExtra);					
					PendingIntent pCancelIntent = PendingIntent.getService(context, target.uuid.hashCode(), cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification fNotification= new Notification();
					fNotification.flags = Notification.FLAG_AUTO_CANCEL;
					fNotification.tickerText = target.title;
					fNotification.icon = android.R.drawable.stat_notify_error;
					fNotification.setLatestEventInfo(context, target.title, "下载失败，点击重试", pCancelIntent);
					nm.notify(target.uuid.hashCode(), fNotification);
				} else {
					//succeed
					JallaTixApkService.activeTasks.remove(target.uuid.toString());
					Context context = AppEnvironment.appContext;
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent cIntent = new Intent();
					cIntent.setAction(Intent.ACTION_VIEW);
					cIntent.setDataAndType(Uri.parse("file://" + target.targetURL), "application/vnd.android.package-archive");
					// The installer is started from the application context, not an activity, so
					// it needs FLAG_ACTIVITY_NEW_TASK.
					cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent newIntent = PendingIntent.getActivity(context, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification downloadNotification = new Notification();
					downloadNotification.tickerText = target.title;
					downloadNotification.icon = android.R.drawable.stat_sys_download_done;
					downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;
					downloadNotification.setLatestEventInfo(context, target.title, "下载完成。点击进行安装", newIntent);
					nm.notify(target.uuid.hashCode(), downloadNotification);
				}
				// Both outcomes free the slot so the next queued download can start.
				JallaTixApkService.currentTask = null;
				this.startNextDownload();
			} else {
				// A report for an ID no longer tracked, such as a cancelled one, just removes its
				// notification, found by the same UUID hash.
				Context appContext = this.getApplicationContext();
				NotificationManager nm = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(UUID.fromString(extra.getString("did")).hashCode());
			}
			break;
		case 4:
			DownloadManager dM = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);
			DownloadManager.Query query = new DownloadManager.Query();
			// Here did is the DownloadManager's numeric download ID, read as a long, not a UUID.
			query.setFilterById(extra.getLong("did"));
			Cursor c = dM.query(query);
			if(c.getCount() != 0) {
				c.moveToFirst();
				int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if(status == DownloadManager.STATUS_SUCCESSFUL) {
					String title = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
					// already a full file:// URI
					String localUri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					Context context = AppEnvironment.appContext;
					NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
					Intent cIntent = new Intent();
					cIntent.setAction(Intent.ACTION_VIEW);
					cIntent.setDataAndType(Uri.parse(localUri), "application/vnd.android.package-archive");
					cIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PendingIntent newIntent = PendingIntent.getActivity(context, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					Notification downloadNotification = new Notification();
					downloadNotification.tickerText = title;
					downloadNotification.icon = android.R.drawable.stat_sys_download_done;
					downloadNotification.flags = Notification.FLAG_AUTO_CANCEL;				
					downloadNotification.setLatestEventInfo(context, title, "下载完成。点击进行安装", newIntent);
					// The notification ID comes from the local URI's hash, since these downloads
					// have no UUID.
					nm.notify(localUri.hashCode(), downloadNotification);
				}
			}
			c.close();
			break;
		default:
			break;
		}
		// Not restarted after its process is killed: a restart would bring a null intent
		return START_NOT_STICKY;
	}
	
	private static void startNextDownload() {
		// Only one download runs at a time; a call while one is active does nothing, and the next
		// one is started again from the cancel, retry or completion handling.
		if(JallaTixApkService.currentTask == null) {
			if(JallaTixApkService.pendingTasks.size() != 0) {
				// The polled message builds its own runnable, cast to DownloadTask so a cancel can
				// shut it down.
				JallaTixApkService.currentTask = (DownloadTask)JallaTixApkService.pendingTasks.poll().createMessageRunnable();
				Thread dThread = new Thread(JallaTixApkService.currentTask);
				dThread.start();
			}
		}
	}
}
