/*
 * Base class for API requests: subclasses fill urlPath, httpMethod and paramMap, and
 * createHttpRequest turns them into a GET or POST. Messages built with an access token and secret
 * are signed. Just before the request is built, generateSignature adds a "sig" parameter. Messages
 * built with only a client id are sent unsigned.
 */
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

  protected MSRenrenMessage(String clientID)
  {
    this.clientID = clientID;
    this.paramMap = new HashMap<String, String>();
    // Client-id messages are unsigned even if a subclass later sets secretKey.
    this.isSignature = false;
  }

  protected MSRenrenMessage(String accessToken, String secretKey)
  {
    this.accessToken = accessToken;
    this.secretKey = secretKey;
    this.paramMap = new HashMap<String, String>();
    this.isSignature = true;
  }

  public void addParam(String key, String value)
  {
    this.paramMap.put(key, value);
  }

  protected HashMap<String, String> paramMap;

  protected void generateSignature()
    throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    // Signs the raw parameter values, before any URL encoding.
    LinkedList<String> pairs = new LinkedList<String>();
    Iterator<String> keys = this.paramMap.keySet().iterator();
    while (keys.hasNext())
    {
      String key = keys.next();
      pairs.add(key + "=" + this.paramMap.get(key));
    }
    // Sorts whole "key=value" strings, then joins them with no separator. Example: {v=2.0,
    // format=json} gives "format=jsonv=2.0" followed by the secret.
    Collections.sort(pairs);
    StringBuilder base = new StringBuilder();
    for (int i = 0; i < pairs.size(); i++)
      base.append(pairs.get(i));
    base.append(this.secretKey);
    MessageDigest md5 = MessageDigest.getInstance("MD5");
    md5.reset();
    byte[] digest = md5.digest(base.toString().getBytes("UTF-8"));
    StringBuilder hex = new StringBuilder(digest.length << 1);
    // Each digest byte becomes two lowercase hex digits, e.g. 0x0A becomes "0a". The 16 MD5 bytes
    // make a 32-character string.
    for (int j = 0; j < digest.length; j++)
    {
      hex.append(Character.forDigit((0xF0 & digest[j]) >> 4, 16));
      hex.append(Character.forDigit(0xF & digest[j], 16));
    }
    // Stored as an ordinary parameter, so both request builders send it with the rest.
    this.paramMap.put("sig", hex.toString());
  }

  @Override
  public HttpRequestBase createHttpRequest()
    throws IOException, NoSuchAlgorithmException
  {
    HttpRequestBase request;
    // httpMethod must be set by the subclass; a null value throws NullPointerException here.
    if (this.httpMethod.equals("GET"))
    {
      if (this.isSignature)
        generateSignature();
      StringBuilder query = new StringBuilder();
      Iterator<String> keys = this.paramMap.keySet().iterator();
      while (keys.hasNext())
      {
        if (query.length() == 0)
          query.append("?");
        else
          query.append("&");
        String key = keys.next();
        query.append(key + "=" + URLEncoder.encode(this.paramMap.get(key)));
      }
      request = new HttpGet(this.urlPath + query.toString());
    }
    else
    {
      // Any method other than GET or POST yields a null request.
      request = this.httpMethod.equals("POST") ? createPostRequest() : null;
    }
    return request;
  }

  private HttpRequestBase createPostRequest()
    throws NoSuchAlgorithmException, UnsupportedEncodingException
  {
    if (this.isSignature)
      generateSignature();
    HttpPost request = new HttpPost(this.urlPath);
    StringBuilder body = new StringBuilder();
    Iterator<String> keys = this.paramMap.keySet().iterator();
    while (true)
    {
      String key;
      if (!keys.hasNext())
      {
        // The form body is complete only once the iterator is exhausted, and the entity and header
        // are set just then.
        request.setEntity(new StringEntity(body.toString()));
        request.setHeader("Content-Type", "application/x-www-form-urlencoded");
        return request;
      }
      if (body.length() != 0)
        body.append("&");
      key = keys.next();
      // Pairs are joined with "&" and no leading separator, e.g. "format=json&v=2.0&sig=…".
      body.append(key + "=" + URLEncoder.encode(this.paramMap.get(key)));
    }
  }
}
