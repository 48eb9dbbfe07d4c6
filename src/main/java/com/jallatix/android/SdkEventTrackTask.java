package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Handler 2005: writes an event tracking URL into a file under Track, then queues that file for
 * sending.
 */
final class SdkEventTrackTask extends ResponseHandler {

	SdkEventTrackTask(Handler handler) {
		super(handler);
		this.taskType = 2005;
	}

	@Override
	protected final void handleTask(final AdTask task) {
		StringBuilder builder = new StringBuilder();
		builder.append("http://trc.adtrack.example/trc/sdk/x.gif?");

		builder.append("ver=M2_03");

		builder.append("&event=" + task.params.getString("EventType"));
		builder.append("&token=" + task.params.getString("Token"));
		builder.append("&adgroupid=" + task.params.getString("AdGroupID"));
		builder.append("&adid=" + task.params.getString("AdID"));
		builder.append("&pid=" + task.params.getString("PublisherID"));

		Time time = new Time();
		// Switched to GMT, so "time" is a UTC stamp of fourteen digits from year to second.
		time.switchTimezone("GMT +0000");
		time.setToNow();
		builder.append("&time=" + time.format("%Y%m%d%H%M%S"));

		builder.append("&uid=" + DeviceInfo.uniqueId);
		// Tag and CustomData are URL-encoded and sent empty when absent. The id params above are
		// appended as they are.
		if (task.params.containsKey("Tag")) {
			builder.append("&tag="
					+ URLEncoder.encode(task.params.getString("Tag")));
		} else {
			builder.append("&tag=");
		}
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

		// The name is the epoch second plus a random UUID, so files written in the same second do
		// not collide.
		String filePath = AppEnvironment.storagePath + "/Track/"
				+ String.valueOf(time.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";

		File file = new File(filePath);
		file.getParentFile().mkdirs();

		FileStore.writeFile(file, builder.toString());

		// The task is made active and the message mapped to it before enqueueing, so the
		// completion callback can find the owning task.
		this.activeTasks.put(task.id, task);

		CachedFileMessage request = new CachedFileMessage();
		request.filePath = filePath;
		request.callback = this.callbackAdapter;

		task.pendingMessages.add(request);

		this.messageToTask.put(request.uuid, task.id);

		MessageQueueManager.getInstance().enqueue(request);
	}

}
