/*
 * Configures a GET for the logged-in user's mutual-follow list, with parameters in the query
 * string and the token in a header.
 */
package com.jallatix.sns.sina;

public class MSSinaFriendshipsFriends extends MSSinaWeiboMessage {

	/**
	 * 为获取当前登录用户的互粉用户列表。
	 * @param appKey
	 * @param accessToken
	 */
	public MSSinaFriendshipsFriends(String appKey, String accessToken) 
	{
		super(appKey, accessToken);
		this.urlPath = "https://api.weibo.com/2/friendships/friends.json";
		this.httpMethod = "GET";
	}
}
