/*
 * Configures the signed GET for a temporary request token. With no token, the signing key is the
 * consumer secret followed by '&'.
 */
package com.jallatix.sns.tencent;

import com.jallatix.sns.common.MSOAConsumer;

public class MSTencentRequestToken extends MSTencentWeiboMessage {

	/**
	 * 申请（临时）的oauth token
	 * @param consumer
	 */
	public MSTencentRequestToken(MSOAConsumer consumer) 
	{
		super(null, consumer);
		this.urlPath = "https://open.t.qq.com/cgi-bin/request_token";
		this.httpMethod = "GET";
		this.paramMap.put("oauth_callback", "null");
	}
}
