package com.jallatix.sns.renren;

import com.jallatix.android.JallaTixReqMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

public abstract class MSRenrenMessage extends JallaTixReqMessage
{
  protected String accessToken;
  protected String clientID;
  protected boolean isSignature;
  protected String secretKey;
  protected String urlPath;
  protected String httpMethod;

  protected MSRenrenMessage(String paramString)
  {
    this.clientID = paramString;
    this.paramMap = new HashMap();
    this.isSignature = false;
  }

  protected MSRenrenMessage(String paramString1, String paramString2)
  {
    this.accessToken = paramString1;
    this.secretKey = paramString2;
    this.paramMap = new HashMap();
    this.isSignature = true;
  }

  public void addParam(String paramString1, String paramString2)
  {
    this.paramMap.put(paramString1, paramString2);
  }

  protected HashMap<String, String> paramMap;

  protected void generateSignature()
    throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    LinkedList localLinkedList = new LinkedList();
    Iterator localIterator = this.paramMap.keySet().iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      localLinkedList.add(str + "=" + (String)this.paramMap.get(str));
    }
    Collections.sort(localLinkedList);
    StringBuilder localStringBuilder1 = new StringBuilder();
    for (int i = 0; i < localLinkedList.size(); i++)
      localStringBuilder1.append((String)localLinkedList.get(i));
    StringBuilder localStringBuilder2 = localStringBuilder1.append(this.secretKey);
    MessageDigest localMessageDigest = MessageDigest.getInstance("MD5");
    localMessageDigest.reset();
    byte[] arrayOfByte = localMessageDigest.digest(localStringBuilder2.toString().getBytes("UTF-8"));
    StringBuilder localStringBuilder3 = new StringBuilder(arrayOfByte.length << 1);
    for (int j = 0; j < arrayOfByte.length; j++)
    {
      localStringBuilder3.append(Character.forDigit((0xF0 & arrayOfByte[j]) >> 4, 16));
      localStringBuilder3.append(Character.forDigit(0xF & arrayOfByte[j], 16));
    }
    this.paramMap.put("sig", localStringBuilder3.toString());
  }

  @Override
  public HttpRequestBase createHttpRequest()
    throws IOException, NoSuchAlgorithmException
  {
    HttpRequestBase localHttpRequestBase;
    if (this.httpMethod.equals("GET"))
    {
      if (this.isSignature)
        generateSignature();
      StringBuilder localStringBuilder = new StringBuilder();
      Iterator localIterator = this.paramMap.keySet().iterator();
      while (localIterator.hasNext())
      {
        if (localStringBuilder.length() == 0)
          localStringBuilder.append("?");
        else
          localStringBuilder.append("&");
        String str1 = (String)localIterator.next();
        localStringBuilder.append(str1 + "=" + URLEncoder.encode((String)this.paramMap.get(str1)));
      }
      localHttpRequestBase = new HttpGet(this.urlPath + localStringBuilder.toString());
    }
    else
    {
      localHttpRequestBase = this.httpMethod.equals("POST") ? createPostRequest() : null;
    }
    return localHttpRequestBase;
  }

  private HttpRequestBase createPostRequest()
    throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    if (this.isSignature)
      generateSignature();
    HttpPost localHttpPost = new HttpPost(this.urlPath);
    StringBuilder localStringBuilder = new StringBuilder();
    Iterator localIterator = this.paramMap.keySet().iterator();
    while (true)
    {
      String str1;
      if (!localIterator.hasNext())
      {
        localHttpPost.setEntity(new StringEntity(localStringBuilder.toString()));
        localHttpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
        return localHttpPost;
      }
      if (localStringBuilder.length() != 0)
        localStringBuilder.append("&");
      str1 = (String)localIterator.next();
      localStringBuilder.append(str1 + "=" + URLEncoder.encode((String)this.paramMap.get(str1)));
    }
  }
}
