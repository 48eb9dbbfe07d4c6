/*
 * Configures a form POST that makes the logged-in user follow a user, signed with the access-token
 * header from the base class.
 */
package com.jallatix.sns.sina;

public class MSSinaFriendshipsCreate extends MSSinaWeiboMessage {

	/**
	 * 关注一个微博用户。
	 * @param appKey 应用的appKey
	 * @param accessToken 用户的accessToken
	 */
	public MSSinaFriendshipsCreate(String appKey, String accessToken) 
	{
		super(appKey, accessToken);
		this.urlPath = "https://api.weibo.com/2/friendships/create.json";
		this.httpMethod = "POST";
	}
}
