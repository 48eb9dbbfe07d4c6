/*
 * Configures a signed form POST that adds one or more users as follow targets, asking for a json
 * response through the format parameter.
 */
package com.jallatix.sns.tencent;

import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

public class MSTencentFriendsAdd extends MSTencentWeiboMessage {
	
	/**
	 * 增加一个或多个用户做为收听对象。
	 * @param authorizedToken
	 * @param consumer
	 */
	public MSTencentFriendsAdd(MSOAToken authorizedToken,
			MSOAConsumer consumer) 
	{
		super(authorizedToken, consumer);
		this.urlPath = "https://open.t.qq.com/api/friends/add";
		this.httpMethod = "POST";
		this.paramMap.put("format", "json");
	}
}
