package com.jallatix.android;

import android.os.Handler;
import android.os.Message;

import java.util.UUID;

import org.apache.http.util.EncodingUtils;

final class ConfigMessageHandler extends TaskDispatcher
{
  private ReplyCallback responseCallback;

  protected ConfigMessageHandler(Handler paramHandler)
  {
    super(paramHandler);
    this.taskType = 3000;
    this.responseCallback = new ReplyCallback();
  }

  @Override
  public final void dispatchMessage(Message paramMessage)
  {
    if ((paramMessage.obj instanceof AdTask))
    {
      AdTask localAdTask1 = (AdTask)paramMessage.obj;
      this.activeTasks.put(localAdTask1.id, localAdTask1);
      ConfigRequestMessage localConfigRequestMessage = new ConfigRequestMessage();
      localConfigRequestMessage.callback = this.responseCallback;
      if (localAdTask1.params.containsKey("key"))
        localConfigRequestMessage.params.putString("key", localAdTask1.params.getString("key"));
      localAdTask1.pendingMessages.add(localConfigRequestMessage);
      this.messageToTask.put(localConfigRequestMessage.uuid, localAdTask1.id);
      MessageQueueManager.getInstance().enqueue(localConfigRequestMessage);
    }
    else if ((paramMessage.obj instanceof ConfigRequestMessage))
    {
      ConfigRequestMessage localConfigRequestMessage = (ConfigRequestMessage)paramMessage.obj;
      if (this.messageToTask.containsKey(localConfigRequestMessage.uuid))
      {
        UUID localUUID = (UUID)this.messageToTask.get(localConfigRequestMessage.uuid);
        this.messageToTask.remove(localConfigRequestMessage.uuid);
        if (this.activeTasks.containsKey(localUUID))
        {
          AdTask localAdTask2 = (AdTask)this.activeTasks.get(localUUID);
          localAdTask2.pendingMessages.remove(localConfigRequestMessage);
          int i = localConfigRequestMessage.result.getInt("StatusCode");
          if ((i != 200) && (i != 302))
          {
            finishTask(localAdTask2);
            return;
          }
          String str = EncodingUtils.getString(localConfigRequestMessage.result.getByteArray("ResponseBody"), "UTF-8");
          if ((str == null) || (str.length() == 0))
          {
            finishTask(localAdTask2);
            return;
          }
          localAdTask2.result.putString("ResponseBody", str);
          if (localAdTask2.isIdle())
          {
            this.activeTasks.remove(localAdTask2.id);
            if (localAdTask2.callback != null)
              localAdTask2.callback.onSucceeded(localAdTask2);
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
    public final void onJallaTixMessageFinish(JallaTixMessage paramJallaTixMessage)
    {
      Message localMessage = this.outer.handler.obtainMessage(this.outer.taskType);
      localMessage.obj = paramJallaTixMessage;
      localMessage.sendToTarget();
    }
  }
}
