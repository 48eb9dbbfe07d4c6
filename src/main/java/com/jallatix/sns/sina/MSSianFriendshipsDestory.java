/*
 * Configures a request that makes the logged-in user stop following a user. It is sent as a form
 * POST that carries the access-token header from the base class.
 */
package com.jallatix.sns.sina;

public class MSSianFriendshipsDestory extends MSSinaWeiboMessage {

	/**
	 * 取消当前登录用户关注的某用户。
	 * @param appKey 应用的appKey
	 * @param accessToken 用户的accessToken
	 */
	public MSSianFriendshipsDestory(String appKey, String accessToken) 
	{
		super(appKey, accessToken);
		this.urlPath = "https://api.weibo.com/2/friendships/destroy.json";
		this.httpMethod = "POST";
	}
}
