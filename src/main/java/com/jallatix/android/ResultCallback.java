package com.jallatix.android;

/**
 * 任务执行完成后的回调接口
 * 
 */
interface ResultCallback {

	/**
	 * 任务执行成功时回调
	 * 
	 * @param task 执行成功的任务
	 */
	void onSucceeded(final AdTask task);

	/**
	 * 任务执行失败时回调
	 * 
	 * @param task 执行失败的任务
	 */
	void onFailed(final AdTask task);
}
