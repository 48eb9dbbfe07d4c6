/*
 * Singleton dispatcher that, when it is created, registers the banner HTML, resource download, LPG
 * cache and HTML resource cache handlers. Each is built on the shared handler and keyed by its own
 * taskType, so messages of that type reach it.
 */
package com.jallatix.android;

/**
 * 非统计消息分发器
 *
 */
final class BannerHandlerRegistry extends MessageDispatcher {

	/**
	 * 非统计挂件实例
	 */
	private static final BannerHandlerRegistry INSTANCE = new BannerHandlerRegistry();

	/**
	 * @return 非统计挂件单件
	 */
	public static BannerHandlerRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * 私有构造
	 */
	private BannerHandlerRegistry() {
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
