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
    HttpPost localHttpPost = null;
    try
    {
      localHttpPost = new HttpPost("http://config.sdkvendor.example/mobisdk/02/cfg.htm");
      localHttpPost.setHeader("Connection", "close");
      localHttpPost.setHeader("Host", "config.sdkvendor.example");
      localHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
      StringBuilder localStringBuilder = new StringBuilder();
      localStringBuilder.append("pid=" + AppEnvironment.appId);
      if (this.params.containsKey("key"))
        localStringBuilder.append("&key=" + this.params.getString("key"));
      localHttpPost.setEntity(new StringEntity(localStringBuilder.toString()));
      return localHttpPost;
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
    }
    return null;
  }

  @Override
  public final Runnable createMessageRunnable()
  {
    return new ConfigRequestRunnable(this);
  }
}
