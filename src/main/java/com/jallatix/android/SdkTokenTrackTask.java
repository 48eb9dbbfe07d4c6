package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Handler 2004: the same file-then-queue flow as the event tracker, but without event type or tag.
 */
final class SdkTokenTrackTask extends ResponseHandler {

	SdkTokenTrackTask(Handler handler) {
		super(handler);
		this.taskType = 2004;
	}

	@Override
	protected final void handleTask(final AdTask task) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://trc.adtrack.example/trc/sdk/x.gif?");

		builder.append("ver=M1_03");

		builder.append("&token=" + task.params.getString("Token"));
		builder.append("&adgroupid=" + task.params.getString("AdGroupID"));
		builder.append("&adid=" + task.params.getString("AdID"));
		builder.append("&pid=" + task.params.getString("PublisherID"));

		Time time = new Time();
		// UTC stamp in the same fourteen-digit form as the event tracker.
		time.switchTimezone("GMT +0000");
		time.setToNow();
		builder.append("&time=" + time.format("%Y%m%d%H%M%S"));

		builder.append("&uid=" + DeviceInfo.uniqueId);
		builder.append("&sv=2.3.0");
		if (task.params.containsKey("CustomData")) {
			builder.append("&cdata="
					+ URLEncoder.encode(task.params.getString("CustomData")));
		} else {
			builder.append("&cdata=");
		}
		builder.append("&udid=" + DeviceInfo.simSerial);
		builder.append("&loc="
				+ URLEncoder.encode(LocationHelper.getInstance()
						.getCoordinates()));
		builder.append("&oid=" + String.valueOf(1));
		builder.append("&ich=" + URLEncoder.encode(AppEnvironment.channelId));

		// Epoch second plus a random UUID keeps names unique within a second.
		String filePath = AppEnvironment.storagePath + "/Track/"
				+ String.valueOf(time.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";

		File file = new File(filePath);
		file.getParentFile().mkdirs();

		FileStore.writeFile(file, builder.toString());

		// Registered and mapped before enqueueing so the message's callback resolves to this task.
		this.activeTasks.put(task.id, task);

		CachedFileMessage request = new CachedFileMessage();
		request.filePath = filePath;
		request.callback = this.callbackAdapter;

		task.pendingMessages.add(request);

		this.messageToTask.put(request.uuid, task.id);

		MessageQueueManager.getInstance().enqueue(request);
	}

}
