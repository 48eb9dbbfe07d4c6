/*
 * Configures the signed GET that trades a request token for an access token. The base class adds
 * oauth_verifier when the token carries a pin.
 */
package com.jallatix.sns.tencent;

import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

public class MSTencentAcessToken extends MSTencentWeiboMessage {

	/**
	 * 获取OAuth Access Token
	 * @param unauthorizeToken
	 * @param consumer
	 */
	public MSTencentAcessToken(MSOAToken unauthorizeToken, MSOAConsumer consumer) 
	{
		super(unauthorizeToken, consumer);
		this.urlPath = "https://open.t.qq.com/cgi-bin/access_token";
		this.httpMethod = "GET";
	}
}
