/*
 * Handles task type 2003 by writing the task's TrackData text to a new file under
 * storagePath/Track and queuing a message that names that file. The ResponseHandler base deletes
 * the file after a 200 or 302.
 */
package com.jallatix.android;

import android.os.Handler;
import android.text.format.Time;

import java.io.File;
import java.util.UUID;

/**
 * 用户行为统计处理器
 * 
 */
final class TrackDataHandler extends ResponseHandler {

	/**
	 * 构造用户行为统计处理器
	 * 
	 * @param hdl
	 *            消息处理器
	 */
	TrackDataHandler(final Handler hdl) {
		super(hdl);
		this.taskType = 2003;
	}

	/**
	 * 处理用户的统计的数据请求
	 * 
	 * @param task
	 *            任务
	 */
	@Override
	protected final void handleTask(final AdTask task) {
		/* 获取请求的数据 */
		String data = task.params.getString("TrackData");

		Time now = new Time();
		now.setToNow();

		/* 构造缓存的文件路径 */
		String filePath = AppEnvironment.storagePath + "/Track/"
				+ String.valueOf(now.toMillis(true) / 1000L) + "_"
				+ UUID.randomUUID().toString() + ".dat";
		File file = new File(filePath);
		file.getParentFile().mkdirs();
		// The file is written before the message is queued, so it already exists when the message
		// is sent.
		FileStore.writeFile(file, data);

		activeTasks.put(task.id, task);
		CachedFileMessage msg = new CachedFileMessage();
		msg.filePath = filePath;
		msg.callback = callbackAdapter;
		task.pendingMessages.add(msg);
		messageToTask.put(msg.uuid, task.id);
		MessageQueueManager.getInstance().enqueue(msg);
	}
}
