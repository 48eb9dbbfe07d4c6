/*
 * Base for handlers that send cached files. Subclasses turn an AdTask into queued messages in
 * handleTask, and finished messages return through the handler as this handler's taskType. A 200
 * or 302 deletes the file and completes the task once nothing is pending; any other status resets
 * the result and queues the message again.
 */
package com.jallatix.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.UUID;

/**
 * 实体定义了请求的响应处理
 * 
 */
abstract class ResponseHandler extends TaskDispatcher {
	/** 自引用 */
	private ResponseHandler self = this;
	protected ResponseCallbackAdapter callbackAdapter;

	/**
	 * taskType is read when a message finishes rather than at construction, so the value a
	 * subclass sets after super() is the one used.
	 */
	final class ResponseCallbackAdapter implements IJallaTixMessageCallback {
		private ResponseHandler outer = ResponseHandler.this;

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage msg) {
			Message response = outer.handler
					.obtainMessage(outer.self.taskType);
			response.obj = msg;
			response.sendToTarget();
		}
	}

	/**
	 * 构造响应处理器
	 * 
	 * @param hdl
	 *            消息处理器
	 */
	protected ResponseHandler(final Handler hdl) {
		super(hdl);
		this.callbackAdapter = new ResponseCallbackAdapter();
	}

	/**
	 * 解析请求
	 * 
	 * @param task
	 *            AD 任务
	 */
	protected abstract void handleTask(final AdTask task);

	/**
	 * 消息被接收后进行响应处理
	 * 
	 * @param msg
	 *            待处理消息
	 */
	@Override
	public final void dispatchMessage(final Message msg) {
		if (msg.obj instanceof AdTask) {
			handleTask((AdTask) msg.obj);
		} else if (msg.obj instanceof CachedFileMessage) {
			CachedFileMessage fMsg = (CachedFileMessage) msg.obj;
			/* 请求失败则重新入队并等待调度 */
			int statusCode = fMsg.result.getInt("StatusCode");
			switch (statusCode) {
			case 200:
			case 302:
				// success
				new File(fMsg.filePath).delete();
				UUID tid = messageToTask.get(fMsg.uuid);
				// A message whose task was cancelled or failed meanwhile has no task left.
				if (tid == null) {
					break;
				}
				messageToTask.remove(fMsg.uuid);
				AdTask task = activeTasks.get(tid);
				task.pendingMessages.remove(fMsg);
				if (task.pendingMessages.size() == 0) {
					activeTasks.remove(task.id);
					if (task.callback != null) {
						task.callback.onSucceeded(task);
					}
				}
				break;
			default:
				// 失败重试
				fMsg.result = new Bundle();
				MessageQueueManager.getInstance().enqueue(fMsg);
			}
		}
	}
}
