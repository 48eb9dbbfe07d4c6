/*
 * Base class for the remote API requests. Subclass constructors set urlPath and httpMethod and
 * callers add parameters, then createHttpRequest turns paramMap into an HttpGet with a query
 * string or an HttpPost with a URL-encoded form body. Both constructors map source to the app key.
 * The one-argument form leaves accessToken null so no Authorization header is sent, while the
 * two-argument form adds an OAuth2 header to every request.
 */
package com.jallatix.sns.sina;

import com.jallatix.android.JallaTixReqMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;

/**
 * appKey和source参数是同一个值，即应用的appKey
 */
public abstract class MSSinaWeiboMessage extends JallaTixReqMessage {
	
	protected String appKey;						//application's app key.
	protected String accessToken;					//access token, from user.

	/**
	 * Each subclass constructor must set these before createHttpRequest, which calls equals on
	 * httpMethod.
	 */
	protected String urlPath;
	protected String httpMethod;
	
	/**
	 * Request parameters by name; putting an existing key replaces its value, which lets a
	 * subclass or caller override source.
	 */
	protected HashMap<String, String> paramMap;
	
	/**
	 * 创建一条新浪微博消息，这条消息用来请求oauth的authorize code和access token。
	 * @param appKey application's app key.
	 */
	public MSSinaWeiboMessage(String appKey) 
	{
		this.appKey = appKey;
		this.paramMap = new HashMap<String, String>();
		
		this.paramMap.put("source", this.appKey);
	}
	
	/**
	 * 创建一条新浪微博消息，这条消息是用来调用新浪微博的api request的。
	 * @param appKey application's app key.
	 * @param accessToken user access token.
	 */
	public MSSinaWeiboMessage(String appKey, String accessToken) 
	{
		this.appKey = appKey;
		this.accessToken = accessToken;
		this.paramMap = new HashMap<String, String>();
		
		this.paramMap.put("source", this.appKey);
	}
	
	public void addParam(String key, String val)
	{
		this.paramMap.put(key, val);
	}
	
	/**
	 * @return GET或POST请求，其他方式返回null
	 */
	@Override
	public HttpRequestBase createHttpRequest() throws IOException
	{
		HttpRequestBase tmpRequest = null;
		
		if (this.httpMethod.equals("GET")) 
		{
			StringBuilder paramBuilder = new StringBuilder();
			String keyValue = null;
			for(String key : this.paramMap.keySet())
			{
				// The first pair gets '?' and each later pair gets '&'. For example, {source=k,
				// count=5} gives ?source=k&count=5, or the reverse, since HashMap order is not
				// fixed.
				if (paramBuilder.length() == 0) 
				{
					paramBuilder.append("?");
				}
				else
				{
					paramBuilder.append("&");
				}
				keyValue = key + "=" + URLEncoder.encode(this.paramMap.get(key));
				paramBuilder.append(keyValue);
			}
			
			String targetURL = this.urlPath + paramBuilder.toString();
			HttpGet request = new HttpGet(targetURL);
			// The header is only added when a token was given, which means only for messages built
			// with the two-argument constructor.
			if (this.accessToken != null) 
			{
				request.setHeader("Authorization", "OAuth2 " + this.accessToken);
			}

			tmpRequest = request;
		}
		else if (this.httpMethod.equals("POST")) 
		{
			tmpRequest = this.createFormPostRequest();
		}
		
		return tmpRequest;
	}
	
	private HttpRequestBase createFormPostRequest() throws UnsupportedEncodingException 
	{
		HttpPost formRequest = new HttpPost(this.urlPath);
		
    	StringBuilder paramBuilder = new StringBuilder();
    	String keyValue = null;
    	for(String key : this.paramMap.keySet())
		{
			// Uses the same encoding as the GET branch but with no leading '?', because these
			// pairs form the request body.
			if (paramBuilder.length() != 0) 
			{
				paramBuilder.append("&");
			}
			keyValue = key + "=" + URLEncoder.encode(this.paramMap.get(key));
			paramBuilder.append(keyValue);
		}
		
		formRequest.setEntity(new StringEntity(paramBuilder.toString()));
		if (this.accessToken != null) 
		{
			formRequest.setHeader("Authorization", "OAuth2 " + this.accessToken);
		}
		formRequest.setHeader("Content-Type", "application/x-www-form-urlencoded");
		return formRequest;
	}
}
