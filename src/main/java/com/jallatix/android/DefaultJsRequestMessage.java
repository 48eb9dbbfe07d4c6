/*
 * Builds the HTTP POST that fetches the default ad script, with a binary body describing the ad
 * slot, the device and the app. The body is a run of untagged fields: single bytes, 4-byte
 * little-endian integers, and strings written as a 4-byte little-endian length followed by their
 * ASCII bytes. The request params supply the ad size, network state, publisher ID and keyword; the
 * rest comes from device and app globals and LocationHelper. Any IOException yields a null
 * request.
 */
package com.jallatix.android;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EncodingUtils;

final class DefaultJsRequestMessage extends JallaTixReqMessage {

   /**
    * Splits an int into four bytes, least significant first, e.g. 300 gives {0x2C, 0x01, 0x00,
    * 0x00}; callers that write with offset 0 and length 1 keep only the low byte.
    */
   private final static byte[] toLittleEndianBytes(int number) {
      return new byte[] { (byte) number, (byte) (number >> 8), (byte) (number >> 16),
                         (byte) (number >> 24) };
   }

   @Override
   public HttpRequestBase createHttpRequest() {
      HttpPost request = null;
      try {
         request = new HttpPost("http://sdk-host.example/sdk/default.js");

         ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();
         // Protocol version
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(4), 0, 1);
         // Add the Pixels of AdSize
         bytesStream.write(DefaultJsRequestMessage
               .toLittleEndianBytes(JallaTixAdSize.getWidthForSize(this.params
                     .getInt("AdSize"))));
         // Width and height are each a full 4-byte field, looked up from the AdSize code; the
         // first of them is written just above.
         bytesStream.write(DefaultJsRequestMessage
               .toLittleEndianBytes(JallaTixAdSize.getHeightForSize(this.params
                     .getInt("AdSize"))));

         // put phone Model
         byte[] buffer = EncodingUtils.getAsciiBytes(Build.MODEL);
         // The length prefix counts ASCII bytes, so a 5-character model is written as {5,0,0,0}
         // followed by those 5 bytes.
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);
         // put phone version
         buffer = EncodingUtils.getAsciiBytes(Build.VERSION.RELEASE);
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         // Add the Network State
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(this.params
               .getInt("NetworkState")), 0, 1);

         // put the publisher ID
         buffer = EncodingUtils.getAsciiBytes(this.params.getString("PublisherID"));
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         // put the device id
         buffer = EncodingUtils.getAsciiBytes(DeviceInfo.uniqueId);
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         // put the keyword
         buffer = EncodingUtils.getAsciiBytes(this.params.getString("Keyword"));
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         // Fixed one-byte value 1; with no tags in the body, every field's meaning rests on the
         // order of these writes, so none may be moved.
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(1), 0, 1);

         // put JallaTix SDK version
         buffer = EncodingUtils.getAsciiBytes("2.3.0");
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         // Unlike the single-byte constants, this 2 is a full four bytes; the value 1 before the
         // channel ID below is written the same way.
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(2));
         buffer = EncodingUtils.getAsciiBytes(AppEnvironment.appId);
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(1), 0, 1);

         // put location coordinates
         buffer = EncodingUtils.getAsciiBytes(LocationHelper.getInstance().getCoordinates());
         // The "longitude latitude" text cached by LocationHelper, which stays "0 0" until a fix
         // has been read.
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         // Channel identifier
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(1));
         buffer = EncodingUtils.getAsciiBytes(AppEnvironment.channelId);
         bytesStream.write(DefaultJsRequestMessage.toLittleEndianBytes(buffer.length));
         bytesStream.write(buffer);

         buffer = bytesStream.toByteArray();

         ByteArrayEntity entity = new ByteArrayEntity(buffer);
         request.setEntity(entity);
         // Asks the server to close the connection after the response.
         request.setHeader("Connection", "close");

         bytesStream.close();

      } catch (IOException e) {
         // A failed write discards the partly built request, so callers must handle null.
         request = null;
      }
      return request;
   }

}
