package com.jallatix.sns.sina;

public class MSSinaStatusUpdate extends MSSinaWeiboMessage {

	/**
	 * 发布一条微博。
	 * @param appKey 应用的appKey
	 * @param accessToken 用户的accessToken
	 */
	public MSSinaStatusUpdate(String appKey, String accessToken) 
	{
		super(appKey, accessToken);
		this.urlPath = "https://api.weibo.com/2/statuses/update.json";
		// Parameters added with addParam are sent URL-encoded in the form body.
		this.httpMethod = "POST";
	}
}
