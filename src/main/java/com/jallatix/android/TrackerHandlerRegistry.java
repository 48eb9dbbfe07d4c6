/*
 * Singleton dispatcher for tracking tasks. Its constructor registers seven handlers on the shared
 * handler, each keyed by its taskType, and then posts a type 2000 message carrying a new AdTask.
 */
package com.jallatix.android;

import android.os.Message;

/**
 * 统计消息分发器
 *
 */
final class TrackerHandlerRegistry extends MessageDispatcher {

	/**
	 * 统计挂件实例
	 */
	private static TrackerHandlerRegistry INSTANCE = new TrackerHandlerRegistry();

	/**
	 * @return 统计挂件单件
	 */
	public static TrackerHandlerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * 私有构造
	 */
	private TrackerHandlerRegistry() {

		CachedTrackFlushTask flushTask = new CachedTrackFlushTask(handler);
		listeners.put(flushTask.taskType, flushTask);

		TrackUrlHandler urlHandler = new TrackUrlHandler(handler);
		listeners.put(urlHandler.taskType, urlHandler);

		TrackDataHandler dataHandler = new TrackDataHandler(handler);
		listeners.put(dataHandler.taskType, dataHandler);

		SdkTokenTrackTask tokenTask = new SdkTokenTrackTask(handler);
		listeners.put(tokenTask.taskType, tokenTask);

		SdkEventTrackTask eventTask = new SdkEventTrackTask(handler);
		listeners.put(eventTask.taskType, eventTask);

		KeywordTrackTask keywordTask = new KeywordTrackTask(handler);
		listeners.put(keywordTask.taskType, keywordTask);

		DeviceInfoTrackTask deviceTask = new DeviceInfoTrackTask(handler);
		listeners.put(deviceTask.taskType, deviceTask);

		/* 引导初始化 */
		Message trackBootstrap = handler
				.obtainMessage(2000);
		trackBootstrap.obj = new AdTask();
		trackBootstrap.sendToTarget();
	}
}
