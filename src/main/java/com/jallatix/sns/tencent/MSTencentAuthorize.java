/*
 * Builds the browser URL where the user approves a request token. Only the oauth_token pair is
 * appended, with no signature, and the other OAuth fields set by the base constructor are left
 * out.
 */
package com.jallatix.sns.tencent;

import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

import java.net.URLEncoder;

public class MSTencentAuthorize extends MSTencentWeiboMessage {

	/**
	 * 用户认证未授权的Request Token。
	 * @param unauthorizeToken
	 * @param consumer
	 */
	public MSTencentAuthorize(MSOAToken unauthorizeToken, MSOAConsumer consumer) 
	{
		super(unauthorizeToken, consumer);
		this.urlPath = "https://open.t.qq.com/cgi-bin/authorize";
		this.httpMethod = "GET";
	}
	
	/**
	 * 只生成带有oauth_token参数的url，不包含签名。
	 * 
	 * @return 认证用的url
	 */
	public String generateAuthorizeURL() 
	{
		StringBuilder paramBuilder = new StringBuilder();
		for(String key : this.paramMap.keySet())
		{
			if (paramBuilder.length() == 0) 
			{
				paramBuilder.append("?");
			}
			// The loop walks every key but keeps only oauth_token, giving urlPath?oauth_token=
			// followed by the encoded token key.
			if (key.equals("oauth_token")) 
			{
				paramBuilder.append(key).append("=").append(URLEncoder.encode(this.paramMap.get(key)));
			}
		}
		return this.urlPath + paramBuilder.toString();
	}
}
