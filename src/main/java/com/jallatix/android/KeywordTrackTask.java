package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Handler 2006: records the search keyword with the publisher id taken from AppEnvironment instead
 * of from task params.
 */
final class KeywordTrackTask extends ResponseHandler {

	KeywordTrackTask(Handler handler) {
		super(handler);
		this.taskType = 2006;
	}

	@Override
	protected final void handleTask(final AdTask task) {
		String pid = "&pid=" + AppEnvironment.appId;
		
		String keyword = "&kw="
				+ URLEncoder.encode(task.params.getString("keyword"));
		
		// Local time, used only for the file name.
		Time time = new Time();
		time.setToNow();

		String filePath = AppEnvironment.storagePath + "/Track/"
				+ String.valueOf(time.toMillis(true) / 1000) + "_"
				+ UUID.randomUUID().toString() + ".dat";

		File file = new File(filePath);
		file.getParentFile().mkdirs();

		FileStore.writeFile(file, "http://trc.adtrack.example/trc/sdk/x.gif?" + "ver=bd_01"
				+ pid + keyword);

		// Registered and mapped before enqueueing so completion reaches this task.
		this.activeTasks.put(task.id, task);

		CachedFileMessage message = new CachedFileMessage();
		message.filePath = filePath;
		message.callback = this.callbackAdapter;

		task.pendingMessages.add(message);

		this.messageToTask.put(message.uuid, task.id);

		MessageQueueManager.getInstance().enqueue(message);
	}

}
