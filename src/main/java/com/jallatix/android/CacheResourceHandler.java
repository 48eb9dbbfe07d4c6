/*
 * Handles task type 1014 and downloads one HTML resource per task. The AdTask's source, temp and
 * target paths go into a resource message, and the finished message returns through the handler as
 * type 1014. A successful download then becomes an LPG child task posted as type 1006, whose
 * LpgCache list holds the downloaded file so that its own resources get cached in turn. When a
 * child completes, it is removed from its parent, and the parent succeeds once idle.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * XHTML 资源缓存处理器
 * 
 */
final class CacheResourceHandler extends TaskDispatcher {

	/**
	 * 构造XHTML 资源缓存处理器
	 * 
	 * @param hdl
	 *            消息处理器
	 */
	CacheResourceHandler(final Handler hdl) {
		super(hdl);
		this.taskType = 1014;
		callbackAdapter = new ResponseCallbackAdapter();
	}

	private ResponseCallbackAdapter callbackAdapter;

	/**
	 * Routes each finished resource message back into dispatchMessage on the handler as type 1014.
	 */
	final class ResponseCallbackAdapter implements IJallaTixMessageCallback {
		private CacheResourceHandler outer = CacheResourceHandler.this;

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message response = outer.handler
					.obtainMessage(1014);
			response.obj = msg;
			response.sendToTarget();
		}
	}

	/**
	 * 派发消息
	 * 
	 * @param msg
	 *            带处理消息
	 */
	@Override
	public final void dispatchMessage(final Message msg) {
		if (msg.obj instanceof AdTask) {
			AdTask task = (AdTask) msg.obj;
			activeTasks.put(task.id, task);
			JallaTixResMessage resMsg = new JallaTixResMessage();
			resMsg.callback = callbackAdapter;
			resMsg.sourceURL = task.params.getString("SourceURL");
			resMsg.targetURL = task.params.getString("TargetURL");
			resMsg.tempURL = task.params.getString("TempURL");
			/*
			 * Construct send JallaTixMessage
			 */
			task.pendingMessages.add(resMsg);
			// Keyed by message uuid so that the response branch can find the task again.
			messageToTask.put(resMsg.uuid, task.id);
			MessageQueueManager.getInstance().enqueue(resMsg);
		} else if (msg.obj instanceof JallaTixResMessage) {

			JallaTixResMessage rMsg = (JallaTixResMessage) msg.obj;
			UUID tid = messageToTask.get(rMsg.uuid);
			// A message whose task was cancelled or failed meanwhile has no task left.
			if (tid == null) {
				return;
			}
			AdTask task = activeTasks.get(tid);
			messageToTask.remove(rMsg.uuid);
			task.pendingMessages.remove(rMsg);
			/* 请求失败则结束任务 */
			int statusCode = rMsg.result.getInt("StatusCode");
			// Only a status of 400 or above fails the task; every lower code continues to the LPG
			// step.
			if (statusCode >= 400) {
				finishTask(task);
			} else {

				ArrayList<String> lpgCacheList = new ArrayList<String>();
				lpgCacheList.add("file://" + rMsg.targetURL);
				/* 提交 LPG 缓存 */
				AdTask lpgCacheTask = new AdTask();
				lpgCacheTask.params.putString("OwnerURL",
						task.params.getString("TargetURL"));
				lpgCacheTask.params.putStringArrayList("LpgCache",
						lpgCacheList);
				lpgCacheTask.parentId = task.id;
				lpgCacheTask.callback = listener;

				task.subTasks.add(lpgCacheTask);

				Message cacheLpgMsg = handler
						.obtainMessage(1006);
				cacheLpgMsg.obj = lpgCacheTask;
				cacheLpgMsg.sendToTarget();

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
	 * 子任务执行完成后清理父任务的生命周期
	 * 
	 * @param subTask
	 *            子任务
	 */
	@Override
	protected final void onTaskCompleted(final AdTask subTask) {
		// The owner file is rewritten and the parent finished once idle, the same as in
		// LpgCacheHandler. The LPG subtask names no SourceURL, so its owner has nothing to rewrite.
		if (activeTasks.containsKey(subTask.parentId)) {
			AdTask parentTask = activeTasks.get(subTask.parentId);
			// Removing the child is what lets isIdle become true below once the last child
			// finishes.
			parentTask.subTasks.remove(subTask);

			if (subTask.params.containsKey("OwnerURL") && subTask.params.containsKey("SourceURL")) {
				/* HTML 或 LPG 向下递归遍历注入 */
				String ownerPath = subTask.params.getString("OwnerURL");
				File owner = new File(ownerPath);
				String content = FileStore.readFile(owner);
				content = content.replace(subTask.params
						.getString("SourceURL"),
						"file://" + subTask.params.getString("TargetURL"));
				FileStore.writeFile(owner, content);
			}

			// The parent's success callback fires once, when it has neither outstanding messages
			// nor children. The parent leaves activeTasks first, so any later child is ignored.
			if (parentTask.isIdle()) {
				activeTasks.remove(parentTask.id);
				if (parentTask.callback != null) {
					parentTask.callback.onSucceeded(parentTask);
				}
			}
		}
	}
}
