/*
 * Signed POST request for the pages.becomeFan REST method, with extra parameters added through
 * addParam.
 */
package com.jallatix.sns.renren;

public class MSRenrenPagesBecomeFan extends MSRenrenMessage
{
  public MSRenrenPagesBecomeFan(String accessToken, String secretKey)
  {
    super(accessToken, secretKey);
    this.urlPath = "https://api.renren.com/restserver.do";
    this.httpMethod = "POST";
    this.paramMap.put("access_token", accessToken);
    this.paramMap.put("v", "2.0");
    this.paramMap.put("method", "pages.becomeFan");
    this.paramMap.put("format", "json");
  }
}
