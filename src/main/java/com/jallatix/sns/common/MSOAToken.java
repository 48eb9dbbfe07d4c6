package com.jallatix.sns.common;

import com.jallatix.android.JallaTixURIUtility;

import java.util.HashMap;

public class MSOAToken
{
  public String key;
  public String pin;
  public String secret;

  public MSOAToken()
  {
  }

  public MSOAToken(String paramString)
  {
    HashMap localHashMap = JallaTixURIUtility.parserURIQuery(paramString);
    if (localHashMap.containsKey("oauth_token"))
      this.key = ((String)localHashMap.get("oauth_token"));
    if (localHashMap.containsKey("oauth_token_secret"))
      this.secret = ((String)localHashMap.get("oauth_token_secret"));
    if (localHashMap.containsKey("oauth_verifier"))
      this.pin = ((String)localHashMap.get("oauth_verifier"));
  }
}
