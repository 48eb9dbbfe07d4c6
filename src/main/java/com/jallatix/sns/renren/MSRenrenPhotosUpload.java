package com.jallatix.sns.renren;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

public class MSRenrenPhotosUpload extends MSRenrenMessage
{
  private String uploadPath;

  public MSRenrenPhotosUpload(String paramString1, String paramString2)
  {
    super(paramString1, paramString2);
    this.urlPath = "https://api.renren.com/restserver.do";
    this.httpMethod = "POST";
    this.paramMap.put("access_token", paramString1);
    this.paramMap.put("v", "2.0");
    this.paramMap.put("method", "photos.upload");
    this.paramMap.put("format", "json");
  }

  @Override
  public void addParam(String paramString1, String paramString2)
  {
    if (paramString1.equals("upload"))
    {
      this.uploadPath = paramString2;
      return;
    }
    super.addParam(paramString1, paramString2);
  }

  @Override
  public HttpRequestBase createHttpRequest()
    throws IOException, NoSuchAlgorithmException
  {
    if (this.isSignature)
      generateSignature();
    UUID localUUID = UUID.randomUUID();
    ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
    String str1 = "\r\n--" + localUUID.toString() + "\r\n";
    byte[] arrayOfByte2 = str1.getBytes("utf-8");
    localByteArrayOutputStream.write(arrayOfByte2, 0, arrayOfByte2.length);
    Iterator localIterator = this.paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str2 = (String)localIterator.next();
      String str3 = "Content-Disposition: form-data; name=\"" + str2 + "\"\r\n\r\n" + (String)this.paramMap.get(str2);
      byte[] arrayOfByte1 = str3.getBytes("UTF-8");
      localByteArrayOutputStream.write(arrayOfByte1, 0, arrayOfByte1.length);
      byte[] arrayOfByte6 = str1.getBytes("UTF-8");
      localByteArrayOutputStream.write(arrayOfByte6, 0, arrayOfByte6.length);
    }
    byte[] arrayOfByte3 = ("Content-Disposition: form-data; name=\"upload\"; filename=\"" + this.uploadPath + "\"\r\n").getBytes("UTF-8");
    localByteArrayOutputStream.write(arrayOfByte3, 0, arrayOfByte3.length);
    byte[] arrayOfByte4 = "Content-Type:application/octet-stream\r\n\r\n".getBytes("UTF-8");
    localByteArrayOutputStream.write(arrayOfByte4, 0, arrayOfByte4.length);
    File localFile = new File(this.uploadPath);
    FileInputStream localFileInputStream = new FileInputStream(localFile);
    byte[] arrayOfByte5 = new byte[1024];
    while (true)
    {
      int j = localFileInputStream.read(arrayOfByte5);
      if (j == -1)
        break;
      localByteArrayOutputStream.write(arrayOfByte5, 0, j);
    }
    localFileInputStream.close();
    byte[] arrayOfByte7 = ("\r\n--" + localUUID.toString() + "--\r\n").getBytes("UTF-8");
    localByteArrayOutputStream.write(arrayOfByte7, 0, arrayOfByte7.length);
    byte[] arrayOfByte8 = localByteArrayOutputStream.toByteArray();
    HttpPost localHttpPost = new HttpPost(this.urlPath);
    localHttpPost.setHeader("Content-Type", "multipart/form-data; boundary=" + localUUID.toString());
    localHttpPost.setEntity(new ByteArrayEntity(arrayOfByte8));
    localByteArrayOutputStream.close();
    return localHttpPost;
  }
}
