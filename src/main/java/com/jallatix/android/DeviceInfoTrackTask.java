package com.jallatix.android;

import android.os.Build;
import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Handler 2007: writes a device-identifier tracking URL to a Track file and queues it.
 */
final class DeviceInfoTrackTask extends ResponseHandler {

	DeviceInfoTrackTask(Handler handler) {
		super(handler);
		this.taskType = 2007;
	}

	@Override
	protected final void handleTask(final AdTask task) {
		StringBuilder builder = new StringBuilder();
		builder.append("https://trc.adtrack.example/trc/sdk/x.gif?");

		builder.append("ver=M4_01");

		builder.append("&md=" + URLEncoder.encode(Build.MODEL));
		builder.append("&pf=2");
		builder.append("&ib=1");

		builder.append("&uid=" + DeviceInfo.uniqueId);
		builder.append("&mac="
				+ DeviceInfo.getMacAddress(AppEnvironment.appContext));
		builder.append("&ssn=" + DeviceInfo.simSerial);
		builder.append("&aid=" + DeviceInfo.androidId);
		// Build.SERIAL exists only from API level 9, so older devices send an empty srn.
		if (Build.VERSION.SDK_INT >= 9) {
			builder.append("&srn=" + Build.SERIAL);
		} else {
			builder.append("&srn=");
		}
		builder.append("&ie=" + DeviceInfo.deviceImei);

		// Local time, used only for the file name.
		Time time = new Time();
		time.setToNow();

		String filePath = AppEnvironment.storagePath + "/Track/"
				+ String.valueOf(time.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";

		File file = new File(filePath);
		file.getParentFile().mkdirs();

		FileStore.writeFile(file, builder.toString());

		// Registered and mapped before enqueueing so the callback finds this task.
		this.activeTasks.put(task.id, task);

		CachedFileMessage message = new CachedFileMessage();
		message.filePath = filePath;
		message.callback = this.callbackAdapter;

		task.pendingMessages.add(message);

		this.messageToTask.put(message.uuid, task.id);

		MessageQueueManager.getInstance().enqueue(message);
	}

}
