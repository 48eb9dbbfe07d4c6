package com.jallatix.sns.renren;

public class MSRenrenToken extends MSRenrenMessage
{
  public MSRenrenToken(String paramString1, String paramString2, String paramString3)
  {
    super(paramString1);
    this.secretKey = paramString2;
    this.urlPath = "https://graph.renren.com/oauth/token";
    this.httpMethod = "GET";
    this.paramMap.put("client_id", paramString1);
    this.paramMap.put("client_secret", paramString2);
    this.paramMap.put("code", paramString3);
    this.paramMap.put("grant_type", "authorization_code");
    this.paramMap.put("redirect_uri", "http://graph.renren.com/oauth/login_success.html");
  }
}
