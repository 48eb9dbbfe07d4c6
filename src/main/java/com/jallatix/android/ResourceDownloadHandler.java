/*
 * Turns a resource-download AdTask into a queued download message and tracks it until the result
 * returns. Results come back through ResultForwarder as message 1013 on the same handler, so
 * dispatchMessage receives both kinds: an AdTask starts a download, and a finished message is
 * matched back to its task by uuid. An error text or a status of 400 or more hands the task to
 * finishTask. Otherwise the task succeeds once isIdle reports true.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

final class ResourceDownloadHandler extends TaskDispatcher {

	private ResultForwarder callback;

	ResourceDownloadHandler(Handler handler) {
		super(handler);
		// The same number that ResultForwarder uses as its message code.
		this.taskType = 1013;
		this.callback = new ResultForwarder();
	}

	@Override
	public final void dispatchMessage(Message msg) {
		if (msg.obj instanceof AdTask) {
			AdTask task = (AdTask) msg.obj;
			// The task is recorded before the message is enqueued, and the uuid-to-task mapping is
			// stored, so the returning result can find the task.
			this.activeTasks.put(task.id, task);
			JallaTixResMessage p = new JallaTixResMessage();
			p.callback = callback;
			p.sourceURL = task.params.getString("SourceURL");
			p.tempURL = task.params.getString("TempURL");
			p.targetURL = task.params.getString("TargetURL");
			task.pendingMessages.add(p);
			this.messageToTask.put(p.uuid, task.id);
			MessageQueueManager.getInstance().enqueue(p);
		} else if (msg.obj instanceof JallaTixResMessage) {
			JallaTixResMessage m = (JallaTixResMessage) msg.obj;
			// A uuid with no mapping, such as one already handled, is ignored. The mapping is
			// removed so each result is handled once.
			if (this.messageToTask.containsKey(m.uuid)) {
				UUID taskId = this.messageToTask.get(m.uuid);
				this.messageToTask.remove(m.uuid);
				if (this.activeTasks.containsKey(taskId)) {
					AdTask task = this.activeTasks.get(taskId);
					task.pendingMessages.remove(m);
					if (m.result.containsKey("ErrorText")
							|| m.result.getInt("StatusCode") >= 400) {
						finishTask(task);
					} else {
						// Success is reported only when the task has no other pending work. The
						// task is removed first, so a repeated result cannot report it twice.
						if (task.isIdle()) {
							this.activeTasks.remove(task.id);
							if (task.callback != null)
								task.callback.onSucceeded(task);
						}
					}
				}
			}
		}
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * Posts the finished message back to the dispatcher's handler, so result handling runs through
	 * dispatchMessage on that handler's thread.
	 */
	final class ResultForwarder implements IJallaTixMessageCallback {
		private ResourceDownloadHandler owner = ResourceDownloadHandler.this;

		@Override
		public final void onJallaTixMessageFinish(JallaTixMessage m) {
			Message msg = this.owner.handler.obtainMessage(1013);
			msg.obj = m;
			msg.sendToTarget();
		}
	}

}
