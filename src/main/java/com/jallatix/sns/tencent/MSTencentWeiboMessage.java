/*
 * Base class for the OAuth 1.0 HMAC-SHA1 signed requests. The constructor seeds paramMap with the
 * consumer key, signature method and version, plus the token's key and pin when they exist.
 * Subclasses set urlPath and httpMethod, and callers add more parameters through addParam. Each
 * createHttpRequest call runs generateOAuthParams, which takes a fresh timestamp and nonce and
 * signs them with every paramMap entry through generateSignature and generateClearText. The
 * returned string becomes the GET query or the POST body, so urlPath, httpMethod and all
 * parameters must be final before the request is built.
 */
package com.jallatix.sns.tencent;

import android.text.format.Time;
import android.util.Base64;

import com.jallatix.android.JallaTixReqMessage;
import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;

public abstract class MSTencentWeiboMessage extends JallaTixReqMessage {
	
	protected MSOAConsumer consumer;
	protected MSOAToken token;
	
	protected HashMap<String, String> paramMap;
	protected String urlPath;
	protected String httpMethod;

	/**
	 * 创建message后，子类或调用者可以通过addParam添加额外的参数。
	 * @param token 已认证或未认证的OAuth token。
	 * this may be null, if token is null, never add the oauth_token.
	 * @param consumer the tencent application
	 */
	public MSTencentWeiboMessage(MSOAToken token, MSOAConsumer consumer) 
	{
		this.token = token;
		this.consumer = consumer;
		this.paramMap = new HashMap<String, String>();
		
		// consumer is dereferenced here, so it must not be null, while token may be.
		this.paramMap.put("oauth_consumer_key", consumer.key);
		this.paramMap.put("oauth_signature_method", "HMAC-SHA1");
		this.paramMap.put("oauth_version", "1.0");
		
		if (this.token != null) 
		{
			this.paramMap.put("oauth_token", this.token.key);
			if (this.token.pin != null) 
			{
				this.paramMap.put("oauth_verifier", this.token.pin);
			}
		}
	}
	
	public void addParam(String key, String val)
	{
		this.paramMap.put(key, val);
	}
	
	@Override
	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException {
		HttpRequestBase tmpRequest = null;
		
		if (this.httpMethod.equals("GET")) 
		{
			// No Authorization header is set in either branch; the signature and OAuth fields
			// travel only in the query or body.
			tmpRequest = new HttpGet(this.urlPath + "?" + this.generateOAuthParams());
		}
		else if (this.httpMethod.equals("POST")) 
		{
			HttpPost request = new HttpPost(this.urlPath);
			
			request.setHeader("Content-Type", "application/x-www-form-urlencoded");
			
			String postData = this.generateOAuthParams();
			
			HttpEntity entity = new StringEntity(postData);
			request.setEntity(entity);
			
			tmpRequest = request;
		}
		
		return tmpRequest;
	}
	
	/**
	 * Builds the signature base string: the method, '&', the encoded URL, '&', then the sorted
	 * key=value pairs joined by '&' and encoded again. Nonce and timestamp are passed in because
	 * they are not in paramMap and must equal the values generateOAuthParams sends.
	 */
	protected String generateClearText(String timestamp, String nonce)
	{
		LinkedList<String> encodeListData = new LinkedList<String>();
		encodeListData.add("oauth_nonce" + "=" + nonce);
		encodeListData.add("oauth_timestamp" + "=" + timestamp);
		
		String paramValue = null;
		for(String key : this.paramMap.keySet())
		{
			paramValue = key + "=" + oauthEncode(this.paramMap.get(key));
			encodeListData.add(paramValue);
		}
		
		// Sorting the whole key=value strings orders the pairs by key, so oauth_consumer_key comes
		// before oauth_nonce, which comes before oauth_version, as OAuth 1.0 requires.
		Collections.sort(encodeListData);
		StringBuilder encodeData = new StringBuilder();
		for(int idx = 0; idx < encodeListData.size(); idx++)
		{
			if (idx != 0) 
			{
				encodeData.append("&" + encodeListData.get(idx));
			}
			else
			{
				encodeData.append(encodeListData.get(idx));
			}
		}
		
		StringBuilder result = new StringBuilder();
		result.append(this.httpMethod).append("&");
		result.append(URLEncoder.encode(this.urlPath)).append("&");
		// Encoding the joined pairs a second time turns '&' and '=' into %26 and %3D, so a=1&b=2
		// becomes a%3D1%26b%3D2.
		result.append(oauthEncode(encodeData.toString()));
		
		return result.toString();
	}

	/** OAuth's percent-encoding: URLEncoder's, with a space as %20, '*' as %2A and '~' kept. */
	private static String oauthEncode(String value)
	{
		return URLEncoder.encode(value).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	/**
	 * 用HMAC-SHA1对签名基串签名，并以Base64编码返回。
	 */
	protected String generateSignature(String timestamp, String nonce) throws UnsupportedEncodingException, 
		NoSuchAlgorithmException, InvalidKeyException
	{
		String clearText = this.generateClearText(timestamp, nonce);
		
		String encryptKey = null;
		// The key is the encoded consumer secret and token secret joined by '&'. Without a token,
		// the key ends in a bare '&'.
		if (this.token != null) 
		{
			encryptKey = URLEncoder.encode(this.consumer.secret) + "&" + URLEncoder.encode(this.token.secret);
		}
		else
		{
			encryptKey = URLEncoder.encode(this.consumer.secret) + "&";
		}
		
		Mac mac = Mac.getInstance("HmacSHA1");
		SecretKeySpec signingKey = new SecretKeySpec(encryptKey.toString().getBytes(), "HmacSHA1");
		mac.init(signingKey);
		byte []data = mac.doFinal(clearText.getBytes());

		// Base64.DEFAULT ends the 28 characters that encode the 20-byte HMAC-SHA1 result with a
		// line break, which generateOAuthParams removes with trim.
		byte []encrypted = Base64.encode(data, Base64.DEFAULT);
		String result = EncodingUtils.getString(encrypted, 0, encrypted.length, "UTF-8");
		return result;
	}

	protected String generateOAuthParams() throws NoSuchAlgorithmException, 
			UnsupportedEncodingException, InvalidKeyException
	{
		Time time = new Time();
		time.setToNow();
		// Dividing by 1000 drops the milliseconds, so 1234567 ms gives 1234.
		String timestamp = String.valueOf(time.toMillis(true) / 1000);
		// A random UUID string has 36 characters including four hyphens, and removing them leaves
		// a 32-character hex nonce.
		String nonce = UUID.randomUUID().toString().replace("-", "");
		// Signing has to use this exact timestamp and nonce. A second call to this method would
		// produce new ones and a different signature.
		String signature = this.generateSignature(timestamp, nonce).trim();
		
		StringBuilder paramBuilder = new StringBuilder();
		paramBuilder.append("oauth_timestamp").append("=").append(timestamp).append("&");
		paramBuilder.append("oauth_nonce").append("=").append(nonce).append("&");
		// The Base64 signature can contain '+', '/' and '=', so it is URL-encoded to survive as a
		// query or form value.
		paramBuilder.append("oauth_signature").append("=").append(URLEncoder.encode(signature));
		
		// These pairs are not sorted, because the order here does not change the signature, which
		// was computed from the sorted base string.
		for(String key : this.paramMap.keySet())
		{
			paramBuilder.append("&").append(key).append("=").append(URLEncoder.encode(this.paramMap.get(key)));
		}
		
		return paramBuilder.toString();
	}
}
