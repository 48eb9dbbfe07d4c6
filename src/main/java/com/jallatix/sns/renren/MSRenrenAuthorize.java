package com.jallatix.sns.renren;

import java.net.URLEncoder;
import java.util.Iterator;

public class MSRenrenAuthorize extends MSRenrenMessage
{
  public MSRenrenAuthorize(String paramString)
  {
    super(paramString);
    this.urlPath = "https://graph.renren.com/oauth/authorize";
    this.httpMethod = "GET";
    this.paramMap.put("client_id", paramString);
    this.paramMap.put("response_type", "code");
    this.paramMap.put("redirect_uri", "http://graph.renren.com/oauth/login_success.html");
    this.paramMap.put("display", "touch");
  }

  public String generateAuthorizeURL()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = this.paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      if (localStringBuilder.length() == 0)
        localStringBuilder.append("?");
      else
        localStringBuilder.append("&");
      String str1 = (String)localIterator.next();
      localStringBuilder.append(str1 + "=" + URLEncoder.encode((String)this.paramMap.get(str1)));
    }
    return this.urlPath + localStringBuilder.toString();
  }
}
