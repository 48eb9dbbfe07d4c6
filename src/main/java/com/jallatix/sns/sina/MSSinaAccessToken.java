/*
 * Builds the form POST that exchanges an authorization code for an access token. The one-argument
 * base constructor leaves accessToken null, so no Authorization header is sent.
 */
package com.jallatix.sns.sina;

public class MSSinaAccessToken extends MSSinaWeiboMessage {
	
	/**
	 * 获取用户的OAuth认证
	 * @param appKey 应用的appKey
	 * @param appSecret 应用的appSecret
	 */
	public MSSinaAccessToken(String appKey, String appSecret) {
		super(appKey);
		this.urlPath = "https://api.weibo.com/oauth2/access_token";
		this.httpMethod = "POST";
		
		//access token的参数需要移除source，改用client_id。
		this.paramMap.remove("source");
		this.paramMap.put("client_id", appKey);
		this.paramMap.put("redirect_uri", "");
		this.paramMap.put("client_secret", appSecret);
		// The grant type is fixed here, and any further value has to come in through addParam
		// before createHttpRequest.
		this.paramMap.put("grant_type", "authorization_code");
	}
}
