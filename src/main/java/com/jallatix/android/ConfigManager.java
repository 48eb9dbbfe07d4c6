/*
 * Keeps the SDK's remote configuration as a JSON object, seeded with defaults and periodically
 * replaced by the server's copy. A repeating ConfigRefreshTask sends an AdTask of type 3000
 * through this dispatcher to ConfigMessageHandler. When the request succeeds, ConfigCallback swaps
 * in the parsed response body. getConfig reads from whichever object is current.
 */
package com.jallatix.android;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigManager extends MessageDispatcher
{
  /**
   * Built eagerly at class load, so the constructor's defaults and the scheduling of the refresh
   * task happen once, on first use of the class.
   */
  private static ConfigManager instance = new ConfigManager();
  private ConfigCallback callback;
  private JSONObject config;
  private ConfigRefreshTask timer;

  public static ConfigManager getInstance()
  {
    return instance;
  }

  public final Object getConfig(String key)
  {
    // Returns null both when the key is absent and when the lookup throws.
    if (this.config.has(key))
      try
      {
        return this.config.get(key);
      }
      catch (JSONException e)
      {
      }
    return null;
  }

  private ConfigManager()
  {
    this.config = new JSONObject();
    // Registered under the handler's own taskType (3000), which is the code ConfigRefreshTask
    // dispatches with, so refresh tasks reach it.
    ConfigMessageHandler configHandler = new ConfigMessageHandler(this.handler);
    this.listeners.put(configHandler.taskType, configHandler);
    this.callback = new ConfigCallback();
    this.timer = new ConfigRefreshTask();
    try
    {
      // Defaults are in place before any server response arrives.
      this.config.put("intervaltime", 15);
      this.config.put("adanimation", 0);
      this.config.put("adswitch", true);
      this.config.put("intervalswitchtype", 0);
      this.config.put("intervalcountlimit", 0);
      this.config.put("enablelocation", false);
    }
    catch (JSONException e)
    {
    }
    // Scheduling is the last step, so the timer only sees a fully initialised manager.
    TaskScheduler.getInstance().schedule(this.timer);
  }

  final class ConfigCallback
    implements ResultCallback
  {
    private ConfigManager outer = ConfigManager.this;

    ConfigCallback()
    {
    }

    @Override
    public final void onFailed(AdTask task)
    {
    }

    @Override
    public final void onSucceeded(AdTask task)
    {
      try
      {
        // Replaces the whole object rather than merging into it. Default keys missing from the
        // response stop existing, and getConfig then returns null for them. If the body does not
        // parse, the previous config stays.
        this.outer.config = new JSONObject(task.result.getString("ResponseBody"));
        return;
      }
      catch (JSONException e)
      {
      }
    }
  }

  final class ConfigRefreshTask extends TimedTask
  {
    private ConfigManager outer;

    private ConfigRefreshTask()
    {
      super();
      this.outer = ConfigManager.this;
      // First run 5 seconds after scheduling, then every 600 seconds.
      this.delaySeconds = 5L;
      this.repeating = true;
      this.intervalSeconds = 600L;
    }

    @Override
    public final void run()
    {
      AdTask task = new AdTask();
      task.callback = this.outer.callback;
      ConfigManager.getInstance().dispatch(3000, task);
    }
  }
}
