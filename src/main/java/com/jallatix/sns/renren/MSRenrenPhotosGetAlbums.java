package com.jallatix.sns.renren;

public class MSRenrenPhotosGetAlbums extends MSRenrenMessage
{
  public MSRenrenPhotosGetAlbums(String paramString1, String paramString2)
  {
    super(paramString1, paramString2);
    this.urlPath = "https://api.renren.com/restserver.do";
    this.httpMethod = "POST";
    this.paramMap.put("access_token", paramString1);
    this.paramMap.put("v", "2.0");
    this.paramMap.put("method", "photos.getAlbums");
    this.paramMap.put("format", "json");
  }
}
