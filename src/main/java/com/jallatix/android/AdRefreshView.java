package com.jallatix.android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 广告刷新视图实体类，主要用于处理刷新逻辑
 *
 * 这是AdRefreshView的抽象类
 */
abstract class AdRefreshView extends AdBannerView {

	/**
	 * One RefreshTask is reused. It is cancelled before every reschedule, so at most one refresh
	 * is pending.
	 */
	private RefreshTask refreshTimer;

	/**
	 * 广告刷新时间
	 */
	private Integer adRefreshInterval = 2;

	/**
	 * 获得广告请求刷新间隔
	 *
	 * @return 广告请求刷新间隔
	 */
	public Integer getAdRefreshInterval() {
		return adRefreshInterval;
	}

	/**
	 * 设置广告请求刷新间隔
	 *
	 * @param adRefreshInterval
	 *            广告请求刷新间隔
	 */
	public void setAdRefreshInterval(final Integer adRefreshInterval) {
		this.adRefreshInterval = adRefreshInterval;
	}

	/**
	 * 构造带刷新视图
	 *
	 * @param context
	 *            应用程序环境
	 * @param adUnitId
	 *            开发者帐号
	 * @param adKeyWord
	 *            广告频道名
	 * @param adData
	 *            自定义数据
	 */
	public AdRefreshView(final Context context, final String adUnitId, final String adKeyWord, final String adData) {
		super(context, adUnitId, adKeyWord, adData);
	}

	/**
	 * 构造带刷新视图
	 *
	 * @param context
	 *            应用程序环境
	 * @param adSize
	 *            广告尺寸
	 * @param adUnitId
	 *            开发者帐号
	 * @param adKeyWord
	 *            广告频道名
	 * @param adData
	 *            自定义数据
	 */
	public AdRefreshView(final Context context, final int adSize, final String adUnitId,
						 final String adKeyWord, final String adData) {
		super(context, adSize, adUnitId, adKeyWord, adData);
	}

	/**
	 * 通过布局文件构造带刷新视图
	 *
	 * @param context
	 *            应用程序环境
	 * @param attrs
	 *            XML布局文件参数
	 */
	public AdRefreshView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initJallaTixAdView(final Context context) {
		super.initJallaTixAdView(context);
		// The first ad request is sent as soon as the view is initialised.
		sendADRequest();
	}

	@Override
	protected void destoryAdView() {
		// The pending refresh is cancelled and its handler detached before the base teardown.
		cancelRefresh();
		refreshTimer.handler = null;
		refreshTimer = null;
		super.destoryAdView();
	}

	/**
	 * 向 DE 发送刷新请求
	 */
	@Override
	protected boolean requestADFromDE() {
		/*
		 * 1. 清除时间任务
		 */
		cancelRefresh();

		/*
		 * 2. 获取最终刷新时间
		 */
		int switchType = (Integer) ConfigManager.getInstance().getConfig("intervalswitchtype");
		// When intervalswitchtype is 1, the configured intervaltime replaces the locally resolved
		// interval.
		int interval = AppEnvironment.resolveInterval(adRefreshInterval);
		if (switchType == 1) {
			interval = (Integer) ConfigManager.getInstance().getConfig("intervaltime");
		}

		/*
		 * 3. 向服务器请求下一个广告
		 */
		boolean result = true;

		// An interval of 7200 skips the request, but result stays true, so the 15 timeout is still
		// armed.
		if (interval != 7200) {
			result = super.requestADFromDE();
		}

		/*
		 * 4. 若请求成功，则计划广告刷新的15秒超时
		 */
		if (result == true) {
			// If requestADFinish does not run first to cancel it, this timeout fires refreshTimer.
			scheduleRefresh(15);
		}

		return result;
	}

	/**
	 * 判断是否需要清除刷新定时
	 */
	private void cancelRefresh() {
		if (refreshTimer != null) {
			TaskScheduler.getInstance().cancel(refreshTimer);
		}
	}

	/**
	 * 计划刷新
	 * 
	 * @param delay
	 *            延迟时间
	 */
	private void scheduleRefresh(final int delay) {
		if (refreshTimer == null) {
			refreshTimer = new RefreshTask(mainHandler);
		} else {
			TaskScheduler.getInstance().cancel(refreshTimer);
		}
		refreshTimer.delaySeconds = delay;
		TaskScheduler.getInstance().schedule(refreshTimer);
	}

	@Override
	protected void requestADFinish(final AdTask action) {
		/*
		 * 清除超时定时任务
		 */
		cancelRefresh();
		// The timeout is cleared before the base handling, so it cannot fire after the answer has
		// arrived.
		super.requestADFinish(action);
	}

	@Override
	protected void onLoadAdFinish() {
		super.onLoadAdFinish();
		/*
		 * 启动下次刷新任务
		 */
		int switchType = (Integer) ConfigManager.getInstance().getConfig("intervalswitchtype");
		// The interval is resolved the same way as in requestADFromDE. The result becomes
		// delaySeconds of the next refresh.
		int interval = AppEnvironment.resolveInterval(adRefreshInterval);
		if (switchType == 1) {
			interval = (Integer) ConfigManager.getInstance().getConfig("intervaltime");
		}
		if (interval != 7200) {
			if (refreshTimer == null) {
				refreshTimer = new RefreshTask(mainHandler);
			} else {
				TaskScheduler.getInstance().cancel(refreshTimer);
			}
			refreshTimer.delaySeconds = interval;
			TaskScheduler.getInstance().schedule(refreshTimer);
		} else {
			/*
			 * 间隔为 7200 时 15 秒后再检查
			 */
			scheduleRefresh(15);
		}
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
}
