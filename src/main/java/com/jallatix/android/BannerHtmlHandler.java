package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.UUID;

import org.apache.http.util.EncodingUtils;

/**
 * 横幅 HTML 处理器
 * 
 */
final class BannerHtmlHandler extends TaskDispatcher {

	private ResponseCallbackAdapter callbackAdapter;

	/**
	 * Posts a finished request back to the handler as type 1005, so dispatchMessage processes the
	 * response on the handler's thread.
	 */
	final class ResponseCallbackAdapter implements IJallaTixMessageCallback {
		private BannerHtmlHandler outer = BannerHtmlHandler.this;

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message response = outer.handler
					.obtainMessage(1005);
			response.obj = msg;
			response.sendToTarget();
		}
	}

	/**
	 * 构造广告请求处理器
	 * 
	 * @param hdl
	 *            消息分发器
	 */
	public BannerHtmlHandler(final Handler hdl) {
		super(hdl);
		this.taskType = 1005;
		// Every instance adds a RequestRateLimiter to limiters.
		callbackAdapter = new ResponseCallbackAdapter();

		RequestRateLimiter rateLimiter = new RequestRateLimiter();
		limiters.add(rateLimiter);
	}

	/**
	 * 处理任务消息队列
	 * 
	 * @param msg
	 *            消息队列
	 */
	@Override
	public final void dispatchMessage(final Message msg) {
		if (msg.obj instanceof AdTask) {
			// When isLimited reports true, the task ends without any network request.
			if (isLimited((AdTask) msg.obj)) {
				activeTasks.put(((AdTask) msg.obj).id, (AdTask) msg.obj);
				finishTask((AdTask) msg.obj);
			} else {
				AdTask task = (AdTask) msg.obj;
				activeTasks.put(task.id, task);
				DefaultJsRequestMessage request = new DefaultJsRequestMessage();
				request.callback = callbackAdapter;
				request.params = task.params;
				task.pendingMessages.add(request);
				// Mapping the message uuid to the task id lets the response branch find the task;
				// without the mapping the response is dropped.
				messageToTask.put(request.uuid, task.id);
				MessageQueueManager.getInstance().enqueue(request);
			}
		} else if (msg.obj instanceof DefaultJsRequestMessage) {
			DefaultJsRequestMessage request = (DefaultJsRequestMessage) msg.obj;
			// A response whose message or task is no longer tracked is ignored.
			if (messageToTask.containsKey(request.uuid)) {
				UUID tid = messageToTask.get(request.uuid);
				if (activeTasks.containsKey(tid)) {
					AdTask task = activeTasks.get(tid);
					messageToTask.remove(request.uuid);
					task.pendingMessages.remove(request);

					int statusCode = request.result.getInt("StatusCode");
					/* 请求失败则结束任务 */
					if (statusCode != 200 && statusCode != 302) {
						finishTask(task);
					} else {
						String html = EncodingUtils.getString(
								request.result.getByteArray("ResponseBody"),
								"UTF-8");
						if (html == null || html.length() == 0) {
							finishTask(task);
							return;
						}

						/* 可缓存集合 */
						ArrayList<String> cacheableLPGList = new ArrayList<String>();

						/* 检查 HTML */
						html = buildBannerHtml(html, task, cacheableLPGList);
						if (html == null) {
							finishTask(task);
							return;
						}

						// Child downloads start only after every URL has been rewritten; each
						// child is posted as type 1013.
						for (AdTask t : task.subTasks) {
							Message cacheSubResource = handler
									.obtainMessage(1013);
							cacheSubResource.obj = t;
							cacheSubResource.sendToTarget();
						}

						task.result.putString("BannerHTML", html);
						if (cacheableLPGList.size() != 0) {
							task.result.putStringArrayList("LpgCache",
									cacheableLPGList);
						}

						// The task is idle here only when no child task was created, that is, when
						// the HTML named no cacheable resource.
						if (task.isIdle()) {
							activeTasks.remove(task.id);
							if (task.callback != null) {
								task.callback.onSucceeded(task);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 将横幅 HTML 中的资源地址替换为本地缓存路径
	 * 
	 * @param html
	 *            HTML 文本
	 * @param task
	 *            父任务
	 * @param lpgURLs
	 *            LPG 链接集合
	 * @return 处理后的 HTML，失败时返回 null
	 */
	private String buildBannerHtml(final String html, final AdTask task,
			final ArrayList<String> lpgURLs) {
		// Returns null, which ends the task, if URL extraction, URL checking or any cacheResource
		// call fails. Children added before a later failure stay in task.subTasks.
		LinkedList<String> resourceURLs = new LinkedList<String>();

		/* 提取 URL */
		boolean succ = FileStore.extractUrls(html,
				resourceURLs);
		if (!succ) {
			return null;
		}

		/* 检查 URL */
		succ = FileStore.checkUrls(html,
				resourceURLs);
		if (!succ) {
			return null;
		}

		String bannerHtml = html;

		/* HTML HTTP 资源缓存 */
		for (int i = 0; i < resourceURLs.size(); i++) {
			String urlStr = resourceURLs.get(i);
			int idx = bannerHtml.indexOf(urlStr);

			// A URL no longer found in the text is skipped and gets no child task.
			if (idx != -1) {
				/* 可缓存 */
				StringBuilder destURL = new StringBuilder();
				StringBuilder tempURL = new StringBuilder();

				succ = FileStore.cacheResource(null,
						urlStr, destURL, tempURL);
				if (!succ) {
					return null;
				}

				int begIdx = urlStr.lastIndexOf(".");
				String suffixStr = urlStr.substring(begIdx + 1);
				if (suffixStr.equals("htm") || suffixStr.equals("html")) {
					lpgURLs.add("file://" + destURL);
				}

				/* 缓存资源 */
				AdTask subTask = new AdTask();
				subTask.params.putString("SourceURL", urlStr);
				subTask.params.putString("TempURL", tempURL.toString());
				subTask.params.putString("TargetURL", destURL.toString());
				subTask.callback = listener;
				subTask.parentId = task.id;
				task.subTasks.add(subTask);

				// replace swaps every occurrence of the URL, not just the one that indexOf found.
				bannerHtml = bannerHtml.replace(urlStr,
						"file://" + destURL.toString());
			}
		}

		return bannerHtml;
	}
}
