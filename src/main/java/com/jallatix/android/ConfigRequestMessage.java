/*
 * Builds the config request: a form-encoded POST carrying pid = AppEnvironment.appId and, when
 * present, key. createMessageRunnable pairs the message with ConfigRequestRunnable, which executes
 * it.
 */
package com.jallatix.android;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

final class ConfigRequestMessage extends JallaTixReqMessage
{
  public ConfigRequestMessage()
  {
  }

  @Override
  public final HttpRequestBase createHttpRequest()
  {
    HttpPost request = null;
    try
    {
      request = new HttpPost("http://config.sdkvendor.example/mobisdk/02/cfg.htm");
      request.setHeader("Connection", "close");
      request.setHeader("Host", "config.sdkvendor.example");
      request.setHeader("Content-Type", "application/x-www-form-urlencoded");
      StringBuilder body = new StringBuilder();
      body.append("pid=" + AppEnvironment.appId);
      if (this.params.containsKey("key"))
        body.append("&key=" + this.params.getString("key"));
      request.setEntity(new StringEntity(body.toString()));
      return request;
    }
    catch (UnsupportedEncodingException e)
    {
    }
    // Returns null only if the StringEntity constructor throws UnsupportedEncodingException.
    return null;
  }

  @Override
  public final Runnable createMessageRunnable()
  {
    return new ConfigRequestRunnable(this);
  }
}
