package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

final class ConfigRequestRunnable extends NetworkTask
{
  ConfigRequestRunnable(ConfigRequestMessage paramConfigRequestMessage)
  {
    super(paramConfigRequestMessage);
  }

  @Override
  public final void run()
  {
    AndroidHttpClient localAndroidHttpClient = AndroidHttpClient.newInstance("JallaTixSDK");
    try
    {
      HttpResponse localHttpResponse = localAndroidHttpClient.execute(this.message.createHttpRequest());
      this.message.result.putInt("StatusCode", localHttpResponse.getStatusLine().getStatusCode());
      this.message.result.putByteArray("ResponseBody", EntityUtils.toByteArray(localHttpResponse.getEntity()));
    }
    catch (Exception localException)
    {
    }
    finally
    {
      localAndroidHttpClient.close();
      if (this.message.callback != null)
        this.message.callback.onJallaTixMessageFinish(this.message);
    }
    super.run();
  }
}
