/*
 * Handles task type 2001 by building a tracking URL from device, app, session and event fields and
 * the task's params. The URL is written to a file under storagePath/Track, and a message naming
 * that file is queued for the ResponseHandler base to send and retry.
 */
package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

/**
 * Tracking URL 构造处理器
 * 
 */
final class TrackUrlHandler extends ResponseHandler {

	TrackUrlHandler(final Handler hdl) {
		super(hdl);
		this.taskType = 2001;
	}

	@Override
	protected final void handleTask(final AdTask task) {
		StringBuilder request = new StringBuilder();
		request.append("https://trc.adsage.com/trc/sdk/x.gif?");
		request.append("ver=M3_02");
		// Only md, eb, ich and loc are URL-encoded; the other values are appended as they are.
		request.append("&md=" + URLEncoder.encode(Build.MODEL));
		request.append("&pid=" + AppEnvironment.appId);
		request.append("&muid=" + DeviceInfo.uniqueId);
		request.append("&ns=" + task.params.getString("Network"));
		request.append("&nsr=" + task.params.getString("Carrier"));
		request.append("&av=2.3.0");
		request.append("&eid=" + task.params.getString("EventID"));
		request.append("&eb="
				+ URLEncoder.encode(task.params.getString("EventObject")));
		request.append("&se=" + task.params.getString("SystemEvent"));

		Time now = new Time();
		now.setToNow();

		// sessionStartMillis alternates between calls: a call that finds 0 sends st=0 and stores
		// now, and the next call sends the elapsed seconds and resets it to 0. For example, with
		// 1000000 ms stored, a call at 1065000 ms gives st=65.
		if (AppEnvironment.sessionStartMillis == 0L) {
			request.append("&st=" + 0);
			AppEnvironment.sessionStartMillis = now.toMillis(true);
		} else {
			request.append("&st="
					+ String.valueOf((now.toMillis(true) - AppEnvironment.sessionStartMillis) / 1000L));
			AppEnvironment.sessionStartMillis = 0L;
		}
		request.append("&et=" + now.format("%Y-%m-%d"));
		request.append("&scr=" + DeviceInfo.resolution);
		request.append("&ol=" + 1);
		request.append("&sv=" + Build.VERSION.RELEASE);
		request.append("&sl=" + Locale.getDefault().getLanguage());
		request.append("&cv=" + task.params.getString("AppVersion"));
		request.append("&ib=" + 1);
		request.append("&tm=" + now.format("%H:%M:%S"));
		request.append("&tz=" + Time.getCurrentTimezone());
		// sid reads sessionStartMillis after the update above, so moving this line changes the
		// value sent.
		request.append("&sid="
				+ String.valueOf(AppEnvironment.sessionStartMillis / 1000L));
		request.append("&ich=" + URLEncoder.encode(AppEnvironment.channelId));
		request.append("&mac="
				+ DeviceInfo.getMacAddress(AppEnvironment.appContext));
		request.append("&ct=" + String.valueOf(1));
		request.append("&loc="
				+ URLEncoder.encode(LocationHelper.getInstance()
						.getCoordinates()));
		request.append("&oid=" + String.valueOf(1));

		/* 构造缓存的文件路径 */
		String filePath = AppEnvironment.storagePath + "/Track/"
				+ String.valueOf(now.toMillis(true) / 1000L) + "_"
				+ UUID.randomUUID().toString() + ".dat";
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		FileStore.writeFile(file, request.toString());

		activeTasks.put(task.id, task);
		CachedFileMessage msg = new CachedFileMessage();
		msg.filePath = filePath;
		msg.callback = callbackAdapter;
		task.pendingMessages.add(msg);
		messageToTask.put(msg.uuid, task.id);
		MessageQueueManager.getInstance().enqueue(msg);
	}
}
