/*
 * Builds the browser URL for the OAuth authorization-code step. It fixes the code response type,
 * the touch display and the login-success redirect. The resulting page redirects with a code that
 * MSRenrenToken exchanges.
 */
package com.jallatix.sns.renren;

import java.net.URLEncoder;
import java.util.Iterator;

public class MSRenrenAuthorize extends MSRenrenMessage
{
  public MSRenrenAuthorize(String clientID)
  {
    super(clientID);
    this.urlPath = "https://graph.renren.com/oauth/authorize";
    this.httpMethod = "GET";
    this.paramMap.put("client_id", clientID);
    this.paramMap.put("response_type", "code");
    this.paramMap.put("redirect_uri", "http://graph.renren.com/oauth/login_success.html");
    this.paramMap.put("display", "touch");
  }

  public String generateAuthorizeURL()
  {
    StringBuilder query = new StringBuilder();
    Iterator<String> keys = this.paramMap.keySet().iterator();
    // HashMap iteration order sets the parameter order. Only the leading "?" and "&" separators
    // are fixed.
    while (keys.hasNext())
    {
      if (query.length() == 0)
        query.append("?");
      else
        query.append("&");
      String key = keys.next();
      // Single-argument URLEncoder.encode uses the platform default charset. For example, the
      // redirect URI's ":" and "/" become %3A and %2F.
      query.append(key + "=" + URLEncoder.encode(this.paramMap.get(key)));
    }
    return this.urlPath + query.toString();
  }
}
