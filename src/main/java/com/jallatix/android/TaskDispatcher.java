package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Tracks active AdTasks by id and maps each queued message's uuid to the id of the task that owns
 * it.
 */
abstract class TaskDispatcher {

	protected Handler handler;
	protected LinkedList<BooleanFlag> limiters;
	protected ConcurrentHashMap<UUID, AdTask> activeTasks;
	protected ConcurrentHashMap<UUID, UUID> messageToTask;
	protected int taskType;
	protected ResultCallback listener;

	protected TaskDispatcher(Handler handler) {
		this.handler = handler;
		this.limiters = new LinkedList<BooleanFlag>();
		this.activeTasks = new ConcurrentHashMap<UUID, AdTask>();
		this.messageToTask = new ConcurrentHashMap<UUID, UUID>();
		this.listener = new ListenerAdapter();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		this.handler = null;
		this.limiters.clear();
		this.activeTasks.clear();
		this.messageToTask.clear();
	}

	/**
	 * True when at least one limiter is enabled; an empty list gives false.
	 */
	protected final boolean isLimited(AdTask task) {
		boolean value = false;

		for (BooleanFlag flag : this.limiters) {
			if (flag.isEnabled()) {
				value = true;
				break;
			}
		}

		return value;
	}

	public void dispatchMessage(Message msg) {
	}

	/**
	 * Failure path that acts only on a still-active task. Removing the task first keeps a repeat
	 * call from running this twice. Its messages are dropped, its subtasks are failed recursively,
	 * and then onFailed is reported.
	 */
	public final void finishTask(AdTask task) {
		if (this.activeTasks.containsKey(task.id)) {
			this.activeTasks.remove(task.id);

			while (task.pendingMessages.size() != 0) {
				JallaTixMessage message = task.pendingMessages.poll();

				this.messageToTask.remove(message.uuid);
				MessageQueueManager.getInstance().dequeue(message);
			}

			while (task.subTasks.size() != 0) {
				AdTask subTask = task.subTasks.poll();

				this.finishTask(subTask);
			}

			if (task.callback != null) {
				task.callback.onFailed(task);
			}
		}
	}

	/**
	 * A finished subtask is removed from its parent. The parent succeeds only while it is still
	 * active and once isIdle holds.
	 */
	protected void onTaskCompleted(AdTask task) {
		if (this.activeTasks.containsKey(task.parentId)) {
			AdTask parentTask = this.activeTasks.get(task.parentId);

			parentTask.subTasks.remove(task);
			if (parentTask.isIdle()) {
				this.activeTasks.remove(parentTask.id);

				if (parentTask.callback != null) {
					parentTask.callback.onSucceeded(parentTask);
				}
			}
		}
	}

	public final boolean isActive(AdTask task) {
		return this.activeTasks.containsKey(task.id);
	}

	/**
	 * Unlike finishTask, this runs even for an inactive task and calls no callback. Subtasks are
	 * handed to handler 1007 instead of being finished here.
	 */
	public final void cancelTask(AdTask task) {
		this.activeTasks.remove(task.id);

		while (task.pendingMessages.size() != 0) {
			JallaTixMessage message = task.pendingMessages.poll();

			MessageQueueManager.getInstance().dequeue(message);

			this.messageToTask.remove(message.uuid);
		}

		while (task.subTasks.size() != 0) {
			AdTask subTask = task.subTasks.poll();

			BannerHandlerRegistry.getInstance().dispatch(1007, subTask);
		}
	}

	final class ListenerAdapter implements ResultCallback {

		private TaskDispatcher outer;

		private ListenerAdapter() {
			this.outer = TaskDispatcher.this;
		}

		public final void onSucceeded(AdTask task) {
			outer.onTaskCompleted(task);
		}

		public final void onFailed(AdTask task) {
			outer.finishTask(task);
		}

	}

}
