/*
 * Routes AdTask events to per-event TaskDispatcher listeners through an Android Handler. dispatch
 * posts a Message whose what is the event code and whose obj is the task. When the looper delivers
 * that message, handleMessage either broadcasts a cancel or forwards the message to the listener
 * registered for that code.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.ConcurrentHashMap;

abstract class MessageDispatcher implements Handler.Callback {

   protected Handler handler;
   protected ConcurrentHashMap<Integer, TaskDispatcher> listeners;

   public MessageDispatcher() {
      // Binds to the constructing thread's looper, so it must be built on a thread that has one,
      // and all handling then runs on that thread.
      this.handler = new Handler(Looper.myLooper(), this);
      this.listeners = new ConcurrentHashMap<Integer, TaskDispatcher>();
   }

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
      listeners.clear();
   }

   @Override
   public boolean handleMessage(Message msg) {
      // 1007 is broadcast to every dispatcher that is still handling the task
      if (msg.what == 1007) {
         // Only dispatchers that report the task active are told to cancel it, and the message is
         // still reported as not handled.
         for (TaskDispatcher dispatcher : this.listeners.values()) {
            if (dispatcher.isActive((AdTask) msg.obj))
               dispatcher.cancelTask((AdTask) msg.obj);
         }
         return false;
      } else {
         // Codes with no registered listener are ignored and reported as not handled.
         if (this.listeners.containsKey(msg.what)) {
            final TaskDispatcher dispatcher = this.listeners.get(msg.what);
            dispatcher.dispatchMessage(msg);
            return true;
         }
         return false;
      }
   }

   /**
    * Posts asynchronously, so the task is processed later on the handler's thread, not inside this
    * call.
    */
   public final void dispatch(int eventType, AdTask task) {
      final Message msg = this.handler.obtainMessage(eventType);
      msg.obj = task;
      msg.sendToTarget();
   }
}
