/*
 * Executes a config request on the calling thread. It stores the status code and raw body bytes in
 * the message's result bundle, then notifies the message's callback.
 */
package com.jallatix.android;

import android.net.http.AndroidHttpClient;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

final class ConfigRequestRunnable extends NetworkTask
{
  ConfigRequestRunnable(ConfigRequestMessage message)
  {
    super(message);
  }

  @Override
  public final void run()
  {
    AndroidHttpClient client = AndroidHttpClient.newInstance("JallaTixSDK");
    try
    {
      HttpResponse response = client.execute(this.message.createHttpRequest());
      this.message.result.putInt("StatusCode", response.getStatusLine().getStatusCode());
      this.message.result.putByteArray("ResponseBody", EntityUtils.toByteArray(response.getEntity()));
    }
    catch (Exception e)
    {
    }
    finally
    {
      // Closing and notifying sit in finally, so they happen on failure too.
      client.close();
      if (this.message.callback != null)
        this.message.callback.onJallaTixMessageFinish(this.message);
    }
    super.run();
  }
}
