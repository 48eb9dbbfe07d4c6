/*
 * A unit of work passed between dispatchers: parameters go in and results come out, with queues of
 * outstanding network messages and child tasks, and a random id that lets messages and children be
 * mapped back to it.
 */
package com.jallatix.android;

import android.os.Bundle;

import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * AD 任务
 * 
 */
final class AdTask {

	/**
	 * 任务完成后的回调 
	 */
	public ResultCallback callback;
	
	/** 
	 * 父任务标记
	 */
	public UUID parentId;
	
	/* 
	 * 任务标记
	 */
	public UUID id;
	
	/**
	 * 任务请求参数 
	 */
	public Bundle params;
	
	/** 
	 * 任务结果 
	 */
	public Bundle result;
	
	/** 
	 * 子任务队列 
	 */
	public LinkedBlockingQueue<AdTask> subTasks;
	
	/** 
	 * 待处理消息队列 
	 */
	public LinkedBlockingQueue<JallaTixMessage> pendingMessages;

	public AdTask() {
		this.parentId = null;
		this.id = UUID.randomUUID();
		this.params = new Bundle();
		this.result = new Bundle();
		this.pendingMessages = new LinkedBlockingQueue<JallaTixMessage>();
		this.subTasks = new LinkedBlockingQueue<AdTask>();
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		this.callback = null;
		this.params.clear();
		this.result.clear();
		this.subTasks.clear();
		this.pendingMessages.clear();
	}

	/**
	 * Idle means no message and no child task is still outstanding; the handlers fire the success
	 * callback only once this is true.
	 */
	public final boolean isIdle() {
		return this.pendingMessages.size() == 0 && this.subTasks.size() == 0;
	}
}
