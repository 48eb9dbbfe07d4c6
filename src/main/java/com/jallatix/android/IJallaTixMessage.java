/*
 * Contract for a network message: it builds its own HTTP request, which may fail with I/O,
 * algorithm or key errors, and supplies a Runnable that executes it.
 */
package com.jallatix.android;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.methods.HttpRequestBase;

public interface IJallaTixMessage {

   public HttpRequestBase createHttpRequest() throws IOException, NoSuchAlgorithmException,
         InvalidKeyException;

   public Runnable createMessageRunnable();

}
