/*
 * Single-method callback told when a message has finished processing.
 */
package com.jallatix.android;

public interface IJallaTixMessageCallback {
   public void onJallaTixMessageFinish(JallaTixMessage message);
}
