/*
 * Publishes a post with a picture as a multipart/form-data POST. The pic key is held apart in
 * picPath, so the OAuth signature covers paramMap alone. createHttpRequest takes the signed pairs
 * from generateOAuthParams, splits them apart again, URL-decodes each value and writes it as a
 * text part, then adds the file as the final part. No Authorization header is set, because the
 * OAuth fields travel in the body.
 */
package com.jallatix.sns.tencent;

import com.jallatix.sns.common.MSOAConsumer;
import com.jallatix.sns.common.MSOAToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;

public class MSTencentAddPic extends MSTencentWeiboMessage {
	
	/**
	 * Set by addParam with key pic, and it must be set before createHttpRequest, since new
	 * File(null) throws NullPointerException.
	 */
	private String picPath = null;

	/**
	 * 发表一条带图片的腾讯微博。
	 * @param authorizedToken
	 * @param consumer
	 */
	public MSTencentAddPic(MSOAToken authorizedToken, MSOAConsumer consumer) 
	{
		super(authorizedToken, consumer);
		this.urlPath = "https://open.t.qq.com/api/t/add_pic";
		this.httpMethod = "POST";
		this.paramMap.put("format", "json");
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
	 * signature只基于paramMap生成，不包含图片内容，因此OAuth参数和图片一起以multipart方式传递。
	 */
	@Override
	public HttpRequestBase createHttpRequest() throws IOException,
			NoSuchAlgorithmException, InvalidKeyException {
		UUID boundaryId = UUID.randomUUID();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		String splitPart = "\r\n--" + boundaryId.toString() + "\r\n";
		
		byte[] dataBytes = splitPart.getBytes("UTF-8");
		bos.write(dataBytes, 0, dataBytes.length);
		//////////////////////////////////////////////////////////////////////////////////
		String []oauthValues = this.generateOAuthParams().split("&");
		for(int i = 0; i < oauthValues.length; i++)
		{
			String []paramAndVal = oauthValues[i].split("=");
			String paramVal = "Content-Disposition: form-data; name=\"" + paramAndVal[0] + "\"\r\n\r\n" 
					+ URLDecoder.decode(paramAndVal[1]);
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
		// Copies the file in 1024-byte chunks until read returns -1.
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
		request.setHeader("Content-Type", "multipart/form-data; boundary=" + boundaryId.toString());
		//request body.
		request.setEntity(new ByteArrayEntity(postedBytes));
		
		bos.close();
		return request;
	}
}
