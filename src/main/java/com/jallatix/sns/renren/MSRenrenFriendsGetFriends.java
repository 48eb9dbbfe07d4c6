/*
 * Signed POST request for the friends.getFriends REST method, returning JSON.
 */
package com.jallatix.sns.renren;

public class MSRenrenFriendsGetFriends extends MSRenrenMessage
{
  public MSRenrenFriendsGetFriends(String accessToken, String secretKey)
  {
    super(accessToken, secretKey);
    this.urlPath = "https://api.renren.com/restserver.do";
    this.httpMethod = "POST";
    this.paramMap.put("access_token", accessToken);
    this.paramMap.put("v", "2.0");
    this.paramMap.put("method", "friends.getFriends");
    this.paramMap.put("format", "json");
  }
}
