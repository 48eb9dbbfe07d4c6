/*
 * Shows a banner ad inside a view switcher that holds up to two web views, loading each new
 * banner's HTML into the view that is not showing and then swapping it to the front. sendADRequest
 * queues a task and dispatches it. Its result comes back through AdEventCallback as a message on a
 * main-looper handler, and AdMessageHandler passes it to requestADFinish, which loads the HTML.
 * onLoadAdFinish then adds or shows the loaded view, and switchAdView swaps the front and back
 * references. adViewState is 1 while a request is outstanding and blocks new requests until a
 * failure or a swap resets it to 0. destoryAdView nulls the shared fields and self, and after that
 * the handler ignores every message.
 */
package com.jallatix.android;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import java.lang.reflect.Field;
import java.util.concurrent.LinkedBlockingQueue;

abstract class AdBannerView extends FrameLayout {

	/**
	 * No size is given, so adSize is set to -1, and initJallaTixAdView replaces -1 with the best
	 * size for the screen.
	 */
	public AdBannerView(Context context, String publisherId, String keyword,
			String customData) {
		super(context);
		this.context = context;
		this.publisherId = publisherId;
		this.keyword = keyword;
		this.customData = customData;
		this.adSize = -1;
		this.self = this;
		initJallaTixAdView(context);
	}

	public AdBannerView(Context context, int adSize, String publisherId,
			String keyword, String customData) {
		super(context);
		this.context = context;
		this.publisherId = publisherId;
		this.keyword = keyword;
		this.customData = customData;
		this.adSize = adSize;
		this.self = this;
		initJallaTixAdView(context);
	}

	/**
	 * Reads the attributes from the app's own resource namespace. A missing adsize gives -1, and a
	 * missing publisherID gives null, which initJallaTixAdView replaces with the app id.
	 */
	public AdBannerView(Context context, AttributeSet set) {
		super(context, set);
		this.context = context;
		this.adSize = -1;
		this.adSize = set.getAttributeIntValue(
				"http://schemas.android.com/apk/res/" + context.getPackageName(),
				"adsize", -1);
		this.publisherId = set.getAttributeValue(
				"http://schemas.android.com/apk/res/" + context.getPackageName(),
				"publisherID");
		this.customData = set.getAttributeValue(
				"http://schemas.android.com/apk/res/" + context.getPackageName(),
				"customdata");
		this.keyword = set.getAttributeValue(
				"http://schemas.android.com/apk/res/" + context.getPackageName(),
				"keyword");
		this.self = this;
		initJallaTixAdView(context);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	public String getKeyword() {
		return keyword;
	}

	public void setJallaTixAdViewListener(IJallaTixAdViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds each dispatched task that has not yet been answered, both banner requests and
	 * page-cache tasks, so it can be cancelled with code 1007 when a new round starts or the view
	 * is torn down.
	 */
	private LinkedBlockingQueue<AdTask> requestQueue;
	private AdEventCallback eventCallback;
	private AdRemoveCallback pageCallback;
	protected Handler mainHandler;
	protected Context context;
	protected IJallaTixAdViewListener listener;
	protected AdWebViewClient webClient;
	protected ViewSwitcher viewSwitcher;
	protected AdBridgeWebView frontWebView;
	protected AdBridgeWebView backWebView;
	/**
	 * 1 while a banner request is outstanding and 0 otherwise. requestADFromDE refuses to start a
	 * round while the value is 1.
	 */
	protected int adViewState;
	private String publisherId;
	private String keyword;
	private String customData;
	protected int adSize;
	/**
	 * Nulled by destoryAdView. AdMessageHandler checks it so that messages arriving after teardown
	 * do nothing.
	 */
	AdBannerView self;

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public String getCustomData() {
		return customData;
	}

	public void setCustomData(String customData) {
		this.customData = customData;
	}

	/**
	 * Must run after the constructor has set publisherId and adSize, because both are resolved
	 * here and adSize then fixes the switcher's width and height.
	 */
	protected void initJallaTixAdView(Context context) {
		this.setAnimationCacheEnabled(true);
		JallaTixManager.getInstance().initialize(context);
		this.webClient = new AdWebViewClient();
		this.webClient.pageFinishedListener = new AdPageLoadedListener(this);
		// 初始化广告ID
		if (this.publisherId == null) {
			this.publisherId = AppEnvironment.appId;
		}
		// Needs a non-null id at this point. Spaces are removed and letters lowercased, so "Ab 12"
		// becomes "ab12".
		this.publisherId = this.publisherId.replace(" ", "").toLowerCase();
		this.adViewState = 0;
		// 初始化回调对象
		this.requestQueue = new LinkedBlockingQueue<AdTask>();
		this.eventCallback = new AdEventCallback();
		this.pageCallback = new AdRemoveCallback();
		// 初始化消息处理Handler
		this.mainHandler = new Handler(context.getMainLooper(),
				new AdMessageHandler());
		// The handler built just above runs on the main looper, so results that worker threads
		// post through the callbacks are handled on the UI thread, where the web views may be
		// touched.
		if (this.adSize == -1) {
			this.adSize = JallaTixAdSize.getBestSizeForScreen();
		}
		this.viewSwitcher = new ViewSwitcher(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				JallaTixAdSize.getWidthForSize(this.adSize),
				JallaTixAdSize.getHeightForSize(this.adSize),
				153);
		this.viewSwitcher.setLayoutParams(params);
		this.addView(this.viewSwitcher);
	}

	/**
	 * Marks a request as outstanding before building the task. A null keyword is sent as an empty
	 * string, so every task carries all four parameters.
	 */
	protected void sendADRequest() {
		this.adViewState = 1;
		AdTask action = new AdTask();
		action.callback = this.eventCallback;
		action.params.putInt("AdSize", this.adSize);
		action.params.putString("PublisherID", this.publisherId);
		if (this.keyword != null) {
			action.params.putString("Keyword", this.keyword);
		} else {
			action.params.putString("Keyword", "");
		}
		action.params.putInt("NetworkState",
				DeviceInfo.getNetworkType(this.context));
		// Queued before dispatch so that a later round or a teardown can find the task and cancel
		// it.
		this.requestQueue.add(action);
		BannerHandlerRegistry.getInstance()
				.dispatch(1005, action);
	}

	/**
	 * Returns false at once while a request is outstanding. Otherwise it first cancels every
	 * leftover queued task, then acts on resolveAdState: 0 returns true without sending, 1 sends a
	 * request and returns true, and -1 tears the view down and returns false.
	 */
	protected boolean requestADFromDE() {
		boolean flag;
		if (this.adViewState == 1) {
			flag = false;
		} else {
			while (this.requestQueue.size() != 0) {
				AdTask staleTask = this.requestQueue.poll();
				// The callback is detached before the cancel dispatch, so the cancelled task no
				// longer refers to this view's callback.
				staleTask.callback = null;
				BannerHandlerRegistry.getInstance()
						.dispatch(1007, staleTask);
			}
			switch (this.resolveAdState()) {
			default:
				flag = false;
				break;
			case 0:
				flag = true;
				break;
			case 1:
				sendADRequest();
				flag = true;
				break;
			case -1:
				destoryAdView();
				flag = false;
				break;
			}
		}
		return flag;
	}

	/**
	 * After this call requestQueue, viewSwitcher and context are null, so no other method here may
	 * run. The null self is what makes AdMessageHandler drop any message still pending.
	 */
	protected void destoryAdView() {
		this.pageCallback = null;
		this.eventCallback = null;
		while (this.requestQueue.size() != 0) {
			AdTask action = this.requestQueue.poll();
			BannerHandlerRegistry.getInstance()
					.dispatch(1007, action);
		}
		this.requestQueue.clear();
		this.requestQueue = null;
		this.listener = null;
		this.webClient = null;
		this.viewSwitcher.clearAnimation();
		this.viewSwitcher.removeAllViews();
		if (this.frontWebView != null) {
			this.frontWebView.destroy();
			this.frontWebView = null;
		}
		if (this.backWebView != null) {
			this.backWebView.destroy();
			this.backWebView = null;
		}
		this.removeAllViews();
		this.viewSwitcher = null;
		this.self = null;
		this.context = null;
		System.gc();
	}

	/**
	 * Returns -1 when the context is gone or the activity is destroyed. It returns 0 when the
	 * activity is not resumed, the screen is off or the "adswitch" config is false, and 1
	 * otherwise.
	 */
	private int resolveAdState() {
		int newState;
		if (this.context == null) {
			newState = -1;
		} else {
			newState = -1;
			boolean resumed = false;
			boolean destroyed = false;
			try {
				// 通过反射读取Activity的mResumed和mDestroyed状态
				Class<?> activityClass = this.context.getClass();
				// Walks up from the context's class to android.app.Activity to reach its private
				// resumed and destroyed fields. If the context is not an activity, the walk ends
				// at null and getDeclaredField throws. The empty catch then leaves both flags
				// false, so the method returns 0 rather than -1.
				do {
					if (activityClass.getName().equals("android.app.Activity"))
						break;
					activityClass = activityClass.getSuperclass();
				} while (activityClass != null);
				Field resumeField = activityClass.getDeclaredField("mResumed");
				resumeField.setAccessible(true);
				resumed = resumeField.getBoolean(this.context);
				Field destroyedField = activityClass
						.getDeclaredField("mDestroyed");
				destroyedField.setAccessible(true);
				destroyed = destroyedField.getBoolean(this.context);
			} catch (Exception e) {
			}

			// newState keeps its initial -1 only on this path, when the destroyed flag read as
			// true.
			if (!destroyed) {
				if (!resumed) {
					newState = 0;
				} else {
					PowerManager pm = (PowerManager) this.context
							.getSystemService(Context.POWER_SERVICE);
					if (!pm.isScreenOn()) {
						newState = 0;
					} else {
						// The config value is cast straight to Boolean. When it is off and a
						// banner is showing, both web views are removed and destroyed and the
						// listener is told the view is hidden. In every case the method returns 0,
						// so no request is sent.
						if (!((Boolean) ConfigManager.getInstance().getConfig(
								"adswitch")).booleanValue()) {
							if (this.listener != null && this.frontWebView != null) {
								this.viewSwitcher.removeView(this.frontWebView);
								this.frontWebView.destroy();
								this.frontWebView = null;
								if (this.backWebView != null) {
									this.viewSwitcher
											.removeView(this.backWebView);
									this.backWebView.destroy();
									this.backWebView = null;
								}
								this.listener.onJallaTixAdViewHide(this);
							}
							newState = 0;
						} else {
							newState = 1;
						}
					}
				}
			}
		}
		return newState;
	}

	protected void onRefreshTaskTrigger() {
		requestADFromDE();
	}

	/**
	 * The first result creates and loads the front view and reports onJallaTixAdViewShow. Later
	 * results reuse or create the back view and report onJallaTixAdViewUpdate. Neither view is
	 * added to the switcher here, and adViewState stays 1 until switchAdView runs.
	 */
	protected void requestADFinish(AdTask action) {
		this.requestQueue.remove(action);
		if (this.frontWebView == null) {
			this.frontWebView = new AdBridgeWebView(this.context);
			this.frontWebView.getSettings().setSupportZoom(false);
			this.frontWebView.setBackgroundColor(Color.TRANSPARENT);
			this.frontWebView.setPublisherId(this.publisherId);
			this.frontWebView.setCustomData(this.customData);
			this.frontWebView.setWebViewClient(this.webClient);
			this.frontWebView.loadDataWithBaseURL("",
					action.result.getString("BannerHTML"), "text/html",
					"UTF-8", "");
			if (this.listener != null) {
				this.listener.onJallaTixAdViewShow(this);
			}
		} else {
			if (this.backWebView == null) {
				this.backWebView = new AdBridgeWebView(this.context);
				this.backWebView.setBackgroundColor(Color.TRANSPARENT);
				this.backWebView.setPublisherId(this.publisherId);
				this.backWebView.getSettings().setSupportZoom(false);
			}
			this.backWebView.setCustomData(this.customData);
			this.backWebView.setWebViewClient(this.webClient);
			this.backWebView.loadDataWithBaseURL("",
					action.result.getString("BannerHTML"), "text/html",
					"UTF-8", "");
			if (this.listener != null) {
				this.listener.onJallaTixAdViewUpdate(this);
			}
		}
		// When the result lists page-cache entries, a second task goes out with pageCallback and
		// is tracked in the same queue. Its reply arrives as 1002 or 1003.
		if (action.result.containsKey("LpgCache")) {
			AdTask lpgTask = new AdTask();
			lpgTask.callback = this.pageCallback;
			lpgTask.params.putStringArrayList("LpgCache",
					action.result.getStringArrayList("LpgCache"));
			this.requestQueue.add(lpgTask);
			BannerHandlerRegistry.getInstance().dispatch(1006,
					lpgTask);
		}
	}

	protected void onLoadAdFinish() {
		// With 0 children this is the first banner, so only the front view is added. With 1 child
		// the back view is added and shown. With 2 children both are already attached and the back
		// view is shown. Detaching the front view's client stops it from reporting further
		// page-finished events.
		switch (this.viewSwitcher.getChildCount()) {
		case 0:
			this.viewSwitcher.addView(this.frontWebView);
			break;
		case 1:
			frontWebView.setWebViewClient(null);
			this.viewSwitcher.addView(this.backWebView);
			this.viewSwitcher.setDisplayedChild(viewSwitcher
					.indexOfChild(this.backWebView));
			break;
		default:
			this.frontWebView.setWebViewClient(null);
			viewSwitcher.setDisplayedChild(viewSwitcher
					.indexOfChild(this.backWebView));
			break;
		}
		switchAdView();
	}

	/**
	 * Resets adViewState to 0 so the next refresh may send a request. It then swaps the references
	 * so that the visible view becomes the front view and the old front view becomes the back
	 * view, whose content is cleared for reuse. On the first banner backWebView is null, so
	 * nothing is swapped.
	 */
	protected void switchAdView() {
		this.adViewState = 0;
		if (this.backWebView != null) {
			AdBridgeWebView temp = this.frontWebView;
			this.frontWebView = this.backWebView;
			this.backWebView = temp;
			this.backWebView.clearCache(true);
			this.backWebView.destroyDrawingCache();
			this.backWebView.clearView();
		}
	}

	/**
	 * Posts a banner result to the main-thread handler, 1000 on success and 1001 on failure,
	 * because the web views can only be changed on that thread.
	 */
	final class AdEventCallback implements ResultCallback {
		private AdBannerView owner = AdBannerView.this;

		@Override
		public final void onSucceeded(AdTask action) {
			Message msg = this.owner.mainHandler.obtainMessage(1000);
			msg.obj = action;
			msg.sendToTarget();
		}

		@Override
		public final void onFailed(AdTask action) {
			Message msg = this.owner.mainHandler.obtainMessage(1001);
			msg.obj = action;
			msg.sendToTarget();
		}
	}

	/**
	 * Message 1000 loads the banner. Message 1001 drops the task and clears the outstanding flag.
	 * Messages 1002 and 1003 only drop a page-cache task. Message 1004, posted by RefreshTask,
	 * starts a new round.
	 */
	final class AdMessageHandler implements Handler.Callback {
		private AdBannerView owner = AdBannerView.this;

		@Override
		public final boolean handleMessage(Message msg) {
			boolean handled = true;
			// After teardown a late result or refresh has no view left to act on.
			if (this.owner.self == null) {
				return handled;
			}
			switch (msg.what) {
			case 1000:
				this.owner.self.requestADFinish((AdTask) msg.obj);
				break;
			case 1001:
				this.owner.self.requestQueue.remove(msg.obj);
				this.owner.self.adViewState = 0;
				break;
			case 1002:
				this.owner.self.requestQueue.remove(msg.obj);
				break;
			case 1003:
				this.owner.self.requestQueue.remove(msg.obj);
				break;
			case 1004:
				this.owner.self.onRefreshTaskTrigger();
				break;
			// Returning false lets the Handler pass any other message code on to its own
			// handleMessage.
			default:
				handled = false;
			}
			return handled;
		}

	}

	/**
	 * Same hand-off as AdEventCallback but for page-cache tasks, using 1002 on success and 1003 on
	 * failure.
	 */
	final class AdRemoveCallback implements ResultCallback {
		private AdBannerView owner = AdBannerView.this;

		@Override
		public final void onSucceeded(AdTask action) {
			Message msg = this.owner.mainHandler.obtainMessage(1002);
			msg.obj = action;
			msg.sendToTarget();
		}

		@Override
		public final void onFailed(AdTask action) {
			Message msg = this.owner.mainHandler.obtainMessage(1003);
			msg.obj = action;
			msg.sendToTarget();
		}
	}

}
