package com.jallatix.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;

import java.util.UUID;

/**
 * Process-wide singleton created when the class loads. It owns a background HandlerThread on which
 * the other SDK singletons are first created.
 */
public final class JallaTixManager {

	private boolean initialized;

	private static JallaTixManager instance = new JallaTixManager();

	public static JallaTixManager getInstance() {
		return instance;
	}

	private HandlerThread workerThread;
	private Handler handler;
	private InitMessageCallback messageCallback;

	private JallaTixManager() {
		this.initialized = false;

		// A random UUID gives the worker thread a unique name.
		this.workerThread = new HandlerThread(UUID.randomUUID().toString(),
				Process.THREAD_PRIORITY_BACKGROUND);
		this.workerThread.start();

		this.messageCallback = new InitMessageCallback();
		this.handler = new Handler(this.workerThread.getLooper(),
				this.messageCallback);
	}

	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		this.workerThread.quit();
	}

	/**
	 * Does its work at most once per manager; later calls do nothing. Environment and device info
	 * are set up on the caller's thread before the worker is asked to create the remaining
	 * singletons.
	 */
	final void initialize(Context context) {
		if (!this.initialized) {
			AppEnvironment.init(context);
			DeviceInfo.initDeviceInfo(context);

			// Message 0 is handled by InitMessageCallback on the worker thread.
			handler.obtainMessage(0).sendToTarget();

			this.initialized = true;
		}
	}

	/**
	 * Only events 1 ("In") and 2 ("Out") are posted. Any other value still triggers initialization
	 * but sends nothing.
	 */
	public final void trackSystemEvent(Activity activity, int systemEvent) {
		initialize(activity);

		if (systemEvent == 1 || systemEvent == 2) {
			AdTask task = new AdTask();

			int networkType = DeviceInfo.getNetworkType(activity);
			task.params.putString("Network",
					DeviceInfo.networkTypeName(networkType));
			task.params.putString("Carrier",
					DeviceInfo.getOperatorName(activity));
			task.params.putString("SystemEvent",
					String.valueOf(systemEvent));
			if (systemEvent == 1)
				task.params.putString("EventID", "In");
			else
				task.params.putString("EventID", "Out");

			task.params.putString("EventObject", AppEnvironment.appName);
			task.params.putString("AppVersion", AppEnvironment.appVersion);

			TrackerHandlerRegistry.getInstance().dispatch(2001, task);
		}
	}

	/**
	 * Custom events go to the same handler as system events, with SystemEvent fixed at 0 and the
	 * caller's ID and object.
	 */
	public final void trackCustomEvent(Activity activity, String eventID,
			String eventObject) {
		initialize(activity);

		AdTask task = new AdTask();

		int networkType = DeviceInfo.getNetworkType(activity);
		task.params.putString("Network",
				DeviceInfo.networkTypeName(networkType));
		task.params.putString("Carrier", DeviceInfo.getOperatorName(activity));
		task.params.putString("SystemEvent",
				String.valueOf(0));
		task.params.putString("EventID", eventID);

		task.params.putString("EventObject", eventObject);
		task.params.putString("AppVersion", AppEnvironment.appVersion);

		TrackerHandlerRegistry.getInstance().dispatch(2001, task);
	}

	/**
	 * Raw stream data goes to handler 2003 without network, carrier or version fields.
	 */
	public final void trackStreamEvent(Activity activity,
			String streamEvent) {
		initialize(activity);

		AdTask task = new AdTask();
		task.params.putString("TrackData", streamEvent);

		TrackerHandlerRegistry.getInstance().dispatch(2003, task);
	}

	public final void pushJallaTixMessage(JallaTixMessage message) {
		MessageQueueManager.getInstance().enqueue(message);
	}

	public final void cancelJallaTixMessage(JallaTixMessage message) {
		MessageQueueManager.getInstance().dequeue(message);
	}

	final class InitMessageCallback implements Handler.Callback {

		private JallaTixManager outer;

		private InitMessageCallback() {
			this.outer = JallaTixManager.this;
		}

		/**
		 * Returns true only for what == 0, marking that message as handled.
		 */
		public final boolean handleMessage(Message msg) {
			boolean value = false;

			switch (msg.what) {
			case 0:
				// Create the singletons on the worker thread and schedule the periodic tasks
				MessageQueueManager.getInstance();
				TaskScheduler.getInstance();
				BannerHandlerRegistry.getInstance();
				TrackerHandlerRegistry.getInstance();
				ConfigManager.getInstance();
				LocationHelper.getInstance();

				HeartbeatTask heartbeatTask = new HeartbeatTask();
				heartbeatTask.delaySeconds = 5;
				heartbeatTask.intervalSeconds = 24 * 60 * 60;
				TaskScheduler.getInstance().schedule(heartbeatTask);

				CacheCleanupTask cacheCleanupTask = new CacheCleanupTask();
				cacheCleanupTask.delaySeconds = 5;
				// Ten hours, counted in seconds like every TimedTask interval. Only this task is
				// marked repeating.
				cacheCleanupTask.intervalSeconds = 10 * 60 * 60;
				cacheCleanupTask.repeating = true;
				TaskScheduler.getInstance().schedule(cacheCleanupTask);

				value = true;
				break;

			default:
				break;
			}

			return value;
		}

	}

}
