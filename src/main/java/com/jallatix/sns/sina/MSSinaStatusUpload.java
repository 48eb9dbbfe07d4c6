/*
 * Builds a picture post as a multipart/form-data POST. addParam routes the pic key into picPath
 * and every other key into the shared paramMap. createHttpRequest then writes each map entry as a
 * text part, adds the file as the last part and sets the access token as an Authorization header.
 * The whole body is built in memory, so the file is read when createHttpRequest runs, not when
 * addParam is called.
 */
package com.jallatix.sns.sina;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

/**
 * 发布一条图片微博
 *
 */
public class MSSinaStatusUpload extends MSSinaWeiboMessage {

	/**
	 * Stays null until addParam receives the pic key, so that call must come first, because new
	 * File(null) throws NullPointerException.
	 */
	private String picPath = null;
	
	/**
	 * 发布一条微博。
	 * @param appKey 应用的appKey
	 * @param accessToken 用户的accessToken
	 */
	public MSSinaStatusUpload(String appKey, String accessToken) 
	{
		super(appKey, accessToken);
		this.urlPath = "https://api.weibo.com/2/statuses/upload.json";
		this.httpMethod = "POST";
	}
	
	@Override
	public void addParam(String key, String val)
	{
		if (key.equals("pic")) 
		{
			this.picPath = val;
		}
		else 
		{
			super.addParam(key, val);
		}
	}
	
	/**
	 * 以multipart/form-data方式post参数和图片文件。
	 */
	@Override
	public HttpRequestBase createHttpRequest() throws IOException
	{
		UUID boundaryId = UUID.randomUUID();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// This one string both opens the first part and closes each text part, because every part
		// is preceded by CRLF, two dashes and the boundary.
		String splitPart = "\r\n--" + boundaryId.toString() + "\r\n";
		
		byte[] dataBytes = splitPart.getBytes("utf-8");
		bos.write(dataBytes, 0, dataBytes.length);
		//////////////////////////////////////////////////////////////////////////////////
		for(String paramKey : this.paramMap.keySet())
		{
			// Values are written raw here, not URL-encoded as in the base class's form POST.
			String paramVal = "Content-Disposition: form-data; name=\"" + paramKey + "\"\r\n\r\n" 
					+ this.paramMap.get(paramKey);
			dataBytes = paramVal.getBytes("UTF-8");
			bos.write(dataBytes, 0, dataBytes.length);
			
			dataBytes = splitPart.getBytes("UTF-8");
			bos.write(dataBytes, 0, dataBytes.length);
		}
		
		//////////////////////////////////////////////////////////////////////////////////
		String content = "Content-Disposition: form-data; name=\"pic\"; filename=\"" + this.picPath + "\"\r\n";
		dataBytes = content.getBytes("UTF-8");
		bos.write(dataBytes, 0, dataBytes.length);
		
		content = "Content-Type:application/octet-stream\r\n\r\n";
		dataBytes = content.getBytes("UTF-8");
		bos.write(dataBytes, 0, dataBytes.length);
		
		File mfile = new File(this.picPath); 
		FileInputStream mfileSream = new FileInputStream(mfile);
		byte[] buffer = new byte[1024]; 
		int len = 0;
		// Reads the file in 1024-byte chunks, so a 2500-byte file takes reads of 1024, 1024 and
		// 452 bytes.
		while ((len = mfileSream.read(buffer)) != -1) 
		{
			bos.write(buffer, 0, len); 
		}
		mfileSream.close();
		//////////////////////////////////////////////////////////////////////////////////
		String end = "\r\n--" +  boundaryId.toString() + "--\r\n";
		dataBytes = end.getBytes("UTF-8");
		bos.write(dataBytes, 0, dataBytes.length);
		
		byte[] postedBytes = bos.toByteArray();
		
		HttpPost request = new HttpPost(this.urlPath);
		//request header.
		request.setHeader("Authorization", "OAuth2 " + this.accessToken);
		// The header must name the same UUID that separates the parts in the body, which is why
		// one boundaryId is used throughout.
		request.setHeader("Content-Type", "multipart/form-data; boundary=" + boundaryId.toString());
		//request body.
		request.setEntity(new ByteArrayEntity(postedBytes));
		
		bos.close();
		return request;
	}
}
