package com.jallatix.android;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigManager extends MessageDispatcher
{
  private static ConfigManager instance = new ConfigManager();
  private ConfigCallback callback;
  private JSONObject config;
  private ConfigRefreshTask timer;

  public static ConfigManager getInstance()
  {
    return instance;
  }

  public final Object getConfig(String paramString)
  {
    if (this.config.has(paramString))
      try
      {
        Object localObject = this.config.get(paramString);
        return localObject;
      }
      catch (JSONException localJSONException)
      {
      }
    return null;
  }

  private ConfigManager()
  {
    this.config = new JSONObject();
    ConfigMessageHandler localConfigMessageHandler = new ConfigMessageHandler(this.handler);
    this.listeners.put(Integer.valueOf(localConfigMessageHandler.taskType), localConfigMessageHandler);
    this.callback = new ConfigCallback();
    this.timer = new ConfigRefreshTask();
    try
    {
      this.config.put("intervaltime", 15);
      this.config.put("adanimation", 0);
      this.config.put("adswitch", true);
      this.config.put("intervalswitchtype", 0);
      this.config.put("intervalcountlimit", 0);
      this.config.put("enablelocation", false);
    }
    catch (JSONException localJSONException)
    {
    }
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
    public final void onFailed(AdTask paramAdTask)
    {
    }

    @Override
    public final void onSucceeded(AdTask paramAdTask)
    {
      String str = paramAdTask.result.getString("ResponseBody");
      try
      {
        this.outer.config = new JSONObject(str);
        return;
      }
      catch (JSONException localJSONException)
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
      this.delaySeconds = 5L;
      this.repeating = true;
      this.intervalSeconds = 600L;
    }

    @Override
    public final void run()
    {
      AdTask localAdTask = new AdTask();
      localAdTask.callback = this.outer.callback;
      ConfigManager.getInstance().dispatch(3000, localAdTask);
    }
  }
}
