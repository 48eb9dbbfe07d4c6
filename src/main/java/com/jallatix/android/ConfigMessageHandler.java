/*
 * Turns a config AdTask into one HTTP request message and turns the reply back into a result on
 * that task. Both steps run in dispatchMessage on the handler's thread. ReplyCallback reposts the
 * finished request to that thread. activeTasks and messageToTask link each request uuid to its
 * owning task between the two steps.
 */
package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;

final class ConfigMessageHandler extends TaskDispatcher
{
  private ReplyCallback responseCallback;

  protected ConfigMessageHandler(Handler handler)
  {
    super(handler);
    this.taskType = 3000;
    this.responseCallback = new ReplyCallback();
  }

  @Override
  public final void dispatchMessage(Message msg)
  {
    // First pass: a new task from ConfigManager.
    if ((msg.obj instanceof AdTask))
    {
      AdTask task = (AdTask)msg.obj;
      this.activeTasks.put(task.id, task);
      ConfigRequestMessage request = new ConfigRequestMessage();
      request.callback = this.responseCallback;
      if (task.params.containsKey("key"))
        request.params.putString("key", task.params.getString("key"));
      task.pendingMessages.add(request);
      // Lets the reply be matched back to its task once the request comes back through
      // ReplyCallback.
      this.messageToTask.put(request.uuid, task.id);
      MessageQueueManager.getInstance().enqueue(request);
    }
    else if ((msg.obj instanceof ConfigRequestMessage))
    {
      ConfigRequestMessage request = (ConfigRequestMessage)msg.obj;
      // Replies whose uuid is unknown are ignored.
      if (this.messageToTask.containsKey(request.uuid))
      {
        UUID taskId = this.messageToTask.get(request.uuid);
        this.messageToTask.remove(request.uuid);
        if (this.activeTasks.containsKey(taskId))
        {
          AdTask task = this.activeTasks.get(taskId);
          task.pendingMessages.remove(request);
          // Bundle.getInt yields 0 when the key is missing. A request whose network call threw
          // therefore has status 0 and goes to finishTask.
          int statusCode = request.result.getInt("StatusCode");
          if ((statusCode != 200) && (statusCode != 302))
          {
            finishTask(task);
            return;
          }
          String body = EncodingUtils.getString(request.result.getByteArray("ResponseBody"), "UTF-8");
          if ((body == null) || (body.length() == 0))
          {
            finishTask(task);
            return;
          }
          task.result.putString("ResponseBody", body);
          // Succeeds only once the task has no other pending messages. With the single request
          // queued above, that happens on its first reply.
          if (task.isIdle())
          {
            this.activeTasks.remove(task.id);
            if (task.callback != null)
              task.callback.onSucceeded(task);
          }
        }
      }
    }
  }

  final class ReplyCallback
    implements IJallaTixMessageCallback
  {
    private ConfigMessageHandler outer = ConfigMessageHandler.this;

    ReplyCallback()
    {
    }

    @Override
    public final void onJallaTixMessageFinish(JallaTixMessage message)
    {
      // Called on the network thread. Posting with what = taskType makes the reply run in
      // dispatchMessage on the handler's looper thread.
      Message reply = this.outer.handler.obtainMessage(this.outer.taskType);
      reply.obj = message;
      reply.sendToTarget();
    }
  }
}
