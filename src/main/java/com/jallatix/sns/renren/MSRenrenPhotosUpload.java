/*
 * Uploads a photo as a signed multipart/form-data POST. addParam keeps the "upload" value aside as
 * the local file path. It does not add it to paramMap, so the file is left out of the signature.
 * createHttpRequest writes each parameter, then the file bytes, as separate parts.
 */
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

  public MSRenrenPhotosUpload(String accessToken, String secretKey)
  {
    super(accessToken, secretKey);
    this.urlPath = "https://api.renren.com/restserver.do";
    this.httpMethod = "POST";
    this.paramMap.put("access_token", accessToken);
    this.paramMap.put("v", "2.0");
    this.paramMap.put("method", "photos.upload");
    this.paramMap.put("format", "json");
  }

  @Override
  public void addParam(String key, String value)
  {
    if (key.equals("upload"))
    {
      // Precondition for createHttpRequest: without this path, new File(null) throws
      // NullPointerException.
      this.uploadPath = value;
      return;
    }
    super.addParam(key, value);
  }

  @Override
  public HttpRequestBase createHttpRequest()
    throws IOException, NoSuchAlgorithmException
  {
    if (this.isSignature)
      generateSignature();
    // A fresh random boundary for each request, also used in the Content-Type header below.
    UUID boundary = UUID.randomUUID();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Example with boundary B: the body starts "\r\n--B\r\n", then each field is written as
    // "Content-Disposition: form-data; name=\"v\"\r\n\r\n2.0" followed by the same boundary line.
    String boundaryLine = "\r\n--" + boundary.toString() + "\r\n";
    byte[] firstBoundary = boundaryLine.getBytes("utf-8");
    body.write(firstBoundary, 0, firstBoundary.length);
    Iterator<String> keys = this.paramMap.keySet().iterator();
    while (keys.hasNext())
    {
      String key = keys.next();
      String fieldText = "Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n" + this.paramMap.get(key);
      byte[] field = fieldText.getBytes("UTF-8");
      body.write(field, 0, field.length);
      byte[] nextBoundary = boundaryLine.getBytes("UTF-8");
      body.write(nextBoundary, 0, nextBoundary.length);
    }
    // The file part follows the last boundary line with no further separator.
    byte[] fileHeader = ("Content-Disposition: form-data; name=\"upload\"; filename=\"" + this.uploadPath + "\"\r\n").getBytes("UTF-8");
    body.write(fileHeader, 0, fileHeader.length);
    byte[] fileType = "Content-Type:application/octet-stream\r\n\r\n".getBytes("UTF-8");
    body.write(fileType, 0, fileType.length);
    File file = new File(this.uploadPath);
    FileInputStream in = new FileInputStream(file);
    byte[] buffer = new byte[1024];
    // Copies the file 1 KB at a time until read returns -1. Read errors propagate as IOException.
    while (true)
    {
      int count = in.read(buffer);
      if (count == -1)
        break;
      body.write(buffer, 0, count);
    }
    in.close();
    // The closing boundary ends with "--" to mark the end of the multipart body.
    byte[] closingBoundary = ("\r\n--" + boundary.toString() + "--\r\n").getBytes("UTF-8");
    body.write(closingBoundary, 0, closingBoundary.length);
    byte[] content = body.toByteArray();
    HttpPost request = new HttpPost(this.urlPath);
    request.setHeader("Content-Type", "multipart/form-data; boundary=" + boundary.toString());
    request.setEntity(new ByteArrayEntity(content));
    body.close();
    return request;
  }
}
