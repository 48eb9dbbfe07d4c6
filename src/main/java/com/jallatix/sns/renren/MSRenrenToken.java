/*
 * Unsigned GET that exchanges an authorization code for an access token. The client secret travels
 * as a query parameter. secretKey is stored, but the client-id constructor leaves isSignature
 * false, so no sig is added.
 */
package com.jallatix.sns.renren;

public class MSRenrenToken extends MSRenrenMessage
{
  public MSRenrenToken(String clientID, String clientSecret, String code)
  {
    super(clientID);
    this.secretKey = clientSecret;
    this.urlPath = "https://graph.renren.com/oauth/token";
    this.httpMethod = "GET";
    this.paramMap.put("client_id", clientID);
    this.paramMap.put("client_secret", clientSecret);
    this.paramMap.put("code", code);
    this.paramMap.put("grant_type", "authorization_code");
    // Must equal the redirect URI used in MSRenrenAuthorize for the code exchange to match.
    this.paramMap.put("redirect_uri", "http://graph.renren.com/oauth/login_success.html");
  }
}
