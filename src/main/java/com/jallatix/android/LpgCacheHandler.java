package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * LPG 缓存处理器
 * 
 */
final class LpgCacheHandler extends TaskDispatcher {

	/**
	 * 构造LPG 缓存处理器
	 * 
	 * @param hdl
	 *            消息处理器
	 */
	LpgCacheHandler(final Handler hdl) {
		super(hdl);
		this.taskType = 1006;
	}

	/**
	 * 派发请求
	 * 
	 * @param msg
	 *            待处理消息
	 */
	@Override
	public final void dispatchMessage(final Message msg) {
		if (msg.obj instanceof AdTask) {
			AdTask task = (AdTask) msg.obj;
			activeTasks.put(task.id, task);
			// A task without LpgCache fails at once through onFailed and is dropped from
			// activeTasks.
			if (!task.params.containsKey("LpgCache")) {
				activeTasks.remove(task.id);
				if (task.callback != null) {
					task.callback.onFailed(task);
				}
			} else {
				/* 可缓存集合 */
				ArrayList<String> cacheableLPGList = task.params
						.getStringArrayList("LpgCache");
				for (int i = 0; i < cacheableLPGList.size(); i++) {
					URI lpgUri = URI.create(cacheableLPGList.get(i));
					// Entries with any scheme other than file are skipped.
					if (lpgUri.getScheme().equals("file")) {
						String content = FileStore.readFile(new File(lpgUri));
						LinkedList<String> urls = new LinkedList<String>();

						/* 提取 URL */
						boolean succ = FileStore
								.extractUrls(content, urls);
						// An extraction or check failure skips only this page; the other pages are
						// still processed.
						if (!succ) {
							continue;
						}

						/* 检查 URL */
						succ = FileStore
								.checkUrls(content, urls);
						if (!succ) {
							continue;
						}

						for (int j = 0; j < urls.size(); j++) {
							URI resUri = URI.create(urls.get(j));
							/* HTTP 资源缓存 */
							if (!resUri.getScheme().equals("file")) {
								String urlStr = urls.get(j);
								int idx = content.indexOf(urlStr);
								if (idx != -1) {
									/* 可缓存 */
									StringBuilder destURL = new StringBuilder();
									StringBuilder tempURL = new StringBuilder();

									succ = FileStore.cacheResource(
											null, urlStr, destURL,
											tempURL);
									// A failed cacheResource stops the remaining URLs of this page
									// only; children already created are still dispatched.
									if (!succ) {
										break;
									}

									AdTask subTask = new AdTask();
									subTask.params.putString(
											"OwnerURL", lpgUri.getPath());
									subTask.params.putString(
											"SourceURL", urlStr);
									subTask.params.putString(
											"TempURL", tempURL.toString());
									subTask.params.putString(
											"TargetURL", destURL.toString());
									subTask.callback = listener;
									subTask.parentId = task.id;
									task.subTasks.add(subTask);
								}
							}
						}
					}
				}

				/* 缓存资源 */
				for (AdTask t : task.subTasks) {
					// The kind is taken from everything after the last dot of SourceURL. Only
					// exactly html or htm goes to 1014; everything else goes to 1013.
					String ext = t.params
							.getString("SourceURL");
					ext = ext.substring(ext.lastIndexOf(".") + 1);
					if (ext.equals("html") || ext.equals("htm")) {
						Message cacheSubResource = handler
								.obtainMessage(1014);
						cacheSubResource.obj = t;
						cacheSubResource.sendToTarget();
					} else {
						Message cacheSubResource = handler
								.obtainMessage(1013);
						cacheSubResource.obj = t;
						cacheSubResource.sendToTarget();
					}
				}

				// The task is idle here only when no page yielded a child task.
				if (task.isIdle()) {
					activeTasks.remove(task.id);
					if (task.callback != null) {
						task.callback.onSucceeded(task);
					}
				}
			}
		}
	}

	/**
	 * 子任务完成后维护父任务生命周期
	 * 
	 * @param subTask
	 *            子任务
	 */
	@Override
	protected final void onTaskCompleted(final AdTask subTask) {
		if (activeTasks.containsKey(subTask.parentId)) {
			AdTask parentTask = activeTasks.get(subTask.parentId);
			// Removing the child lets the parent become idle once its last child is done.
			parentTask.subTasks.remove(subTask);

			if (subTask.params.containsKey("OwnerURL")) {
				/* HTML 或 LPG 向下递归遍历注入 */
				String ownerPath = subTask.params.getString("OwnerURL");
				File owner = new File(ownerPath);
				String content = FileStore.readFile(owner);
				content = content.replace(subTask.params
						.getString("SourceURL"),
						"file://" + subTask.params.getString("TargetURL"));
				FileStore.writeFile(owner, content);
			}

			if (parentTask.isIdle()) {
				activeTasks.remove(parentTask.id);
				if (parentTask.callback != null) {
					parentTask.callback.onSucceeded(parentTask);
				}
			}
		}
	}
}
