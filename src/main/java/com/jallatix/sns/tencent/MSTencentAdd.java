/*
 * Configures a signed form POST that publishes a text post. format=json goes into paramMap, so it
 * is signed and sent like any other parameter.
 */
package com.jallatix.sns.tencent;

import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

public class MSTencentAdd extends MSTencentWeiboMessage {

	/**
	 * 发表一条腾讯微博
	 * @param authorizedToken
	 * @param consumer
	 */
	public MSTencentAdd(MSOAToken authorizedToken, MSOAConsumer consumer) 
	{
		super(authorizedToken, consumer);
		this.urlPath = "https://open.t.qq.com/api/t/add";
		this.httpMethod = "POST";
		this.paramMap.put("format", "json");
	}
}
