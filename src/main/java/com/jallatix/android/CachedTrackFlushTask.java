package com.jallatix.android;

import android.os.Handler;

import java.io.File;

/**
 * Handler 2000: resends every file left in the Track directory.
 */
final class CachedTrackFlushTask extends ResponseHandler {

	CachedTrackFlushTask(Handler handler) {
		super(handler);
		this.taskType = 2000;
	}

	@Override
	protected final void handleTask(final AdTask task) {
		this.activeTasks.put(task.id, task);

		File trackDirectory = new File(AppEnvironment.storagePath + "/Track/");
		if (!trackDirectory.exists()) {
			trackDirectory.mkdirs();
		}

		// listFiles gives null on an I/O error, which is treated like an empty directory.
		File[] filePaths = trackDirectory.listFiles();
		if (filePaths != null) {
			for (int i = 0; i < filePaths.length; i++) {
				CachedFileMessage message = new CachedFileMessage();
				message.filePath = filePaths[i].getPath();
				message.callback = this.callbackAdapter;

				task.pendingMessages.add(message);
				this.messageToTask.put(message.uuid, task.id);

				MessageQueueManager.getInstance().enqueue(message);
			}
		}

		// With no files the task is already idle, so it succeeds at once.
		if (task.isIdle()) {
			this.activeTasks.remove(task.id);

			if (task.callback != null) {
				task.callback.onSucceeded(task);
			}
		}
	}

}
