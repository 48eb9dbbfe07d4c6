/*
 * Holds the parameters for the authorization-code step and turns them into a plain GET URL rather
 * than an HTTP request object. client_id replaces the source parameter that the base constructor
 * added.
 */
package com.jallatix.sns.sina;

import java.net.URLEncoder;

public class MSSinaAuthorize extends MSSinaWeiboMessage {
	
	/**
	 * 获取OAuth的认证码
	 * @param appKey
	 */
	public MSSinaAuthorize(String appKey) {
		super(appKey);
		this.urlPath = "https://api.weibo.com/oauth2/authorize";
		this.httpMethod = "GET";
		//authorize的参数需要移除source，改用client_id。
		this.paramMap.remove("source");
		this.paramMap.put("client_id", appKey);
		this.paramMap.put("redirect_uri", "");
		this.paramMap.put("display", "mobile");
		this.paramMap.put("response_type", "code");
	}
	
	/**
	 * @return 请求oauth认证码需要的url
	 */
	public String generateURL() 
	{
		StringBuilder paramBuilder = new StringBuilder();
		String keyValue = null;
		for(String key : this.paramMap.keySet())
		{
			// The first pair gets '?' and each later pair gets '&'. Because HashMap order is not
			// fixed, the pairs can appear in any order.
			if (paramBuilder.length() == 0) 
			{
				paramBuilder.append("?");
			}
			else
			{
				paramBuilder.append("&");
			}
			// Only the value is URL-encoded and the key is written as it is, so for example
			// display=mobile stays unchanged.
			keyValue = key + "=" + URLEncoder.encode(this.paramMap.get(key));
			paramBuilder.append(keyValue);
		}
		return this.urlPath + paramBuilder.toString();
	}
}
