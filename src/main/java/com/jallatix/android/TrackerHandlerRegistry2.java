package com.jallatix.android;

/**
 * 非统计消息分发器
 *
 */
final class TrackerHandlerRegistry2 extends MessageDispatcher {

	/**
	 * 非统计挂件实例
	 */
	private static final TrackerHandlerRegistry2 INSTANCE = new TrackerHandlerRegistry2();

	/**
	 * @return 非统计挂件单件
	 */
	public static TrackerHandlerRegistry2 getInstance() {
		return INSTANCE;
	}

	/**
	 * 私有构造
	 */
	private TrackerHandlerRegistry2() {
		// The banner, LPG and cache handlers register under 1005, 1006 and 1014. All share one
		// handler, so they reach one another by posting those types.
		BannerHtmlHandler bannerHandler = new BannerHtmlHandler(handler);
		listeners.put(bannerHandler.taskType, bannerHandler);

		ResourceDownloadHandler downloadHandler = new ResourceDownloadHandler(handler);
		listeners.put(downloadHandler.taskType, downloadHandler);

		LpgCacheHandler lpgHandler = new LpgCacheHandler(handler);
		listeners.put(lpgHandler.taskType, lpgHandler);

		CacheResourceHandler resourceHandler = new CacheResourceHandler(handler);
		listeners.put(resourceHandler.taskType, resourceHandler);
	}
}
