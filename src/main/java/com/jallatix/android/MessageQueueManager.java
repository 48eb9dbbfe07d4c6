/*
 * Runs network messages on their own threads, using priority queues and a cap on how many run at
 * once. enqueue files a message by type, dequeue withdraws it whether it is waiting or running,
 * and onTaskFinished frees its slot; all three then call startPendingTasks to fill free slots.
 * Queue 1 may fill up to 16 running tasks; queues 2 and 3 start only while fewer than 12 run, and
 * queue 3 only after queue 2 is emptied. Type-2 resource messages for one source URL share a
 * single PendingMessageQueue download.
 */
package com.jallatix.android;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

final class MessageQueueManager {

   /**
    * Tasks now on a thread, keyed by the uuid of the message that started them; its size is the
    * count checked against the caps.
    */
   private ConcurrentHashMap<UUID, NetworkTask> runningTasks;
   /**
    * Waiting messages per type; only keys 0 to 3 exist, so enqueue and dequeue ignore any other
    * type.
    */
   private ConcurrentHashMap<Integer, ConcurrentLinkedQueue<JallaTixMessage>> pendingQueues;
   /**
    * Resource download groups keyed by source URL, present from the first request until the group
    * finishes or is emptied.
    */
   private ConcurrentHashMap<String, PendingMessageQueue> sourceTasks;

   private static MessageQueueManager instance = new MessageQueueManager();

   public static MessageQueueManager getInstance() {
      return MessageQueueManager.instance;
   }

   private MessageQueueManager() {
      this.runningTasks = new ConcurrentHashMap<UUID, NetworkTask>();
      this.pendingQueues = new ConcurrentHashMap<Integer, ConcurrentLinkedQueue<JallaTixMessage>>();
      this.pendingQueues.put(1, new ConcurrentLinkedQueue<JallaTixMessage>());
      this.pendingQueues.put(2, new ConcurrentLinkedQueue<JallaTixMessage>());
      this.pendingQueues.put(3, new ConcurrentLinkedQueue<JallaTixMessage>());
      this.pendingQueues.put(0, new ConcurrentLinkedQueue<JallaTixMessage>());
      this.sourceTasks = new ConcurrentHashMap<String, PendingMessageQueue>();
   }

   @Override
   protected void finalize() throws Throwable {
      super.finalize();
      this.sourceTasks.clear();
      this.pendingQueues.clear();
      this.runningTasks.clear();
   }

   public void enqueue(JallaTixMessage message) {
      if (pendingQueues.containsKey(message.type)) {
         // type 2 messages are resource downloads, grouped by source URL
         if (message.type == 2) {
            JallaTixResMessage resMessage = (JallaTixResMessage) message;
            File targetFile = new File(resMessage.targetURL);
            // An existing target file counts as a finished download: the result gets status 200,
            // the file's modified time is refreshed and the callback fires synchronously inside
            // enqueue, with no network use.
            if (targetFile.exists()) {
               resMessage.result.putInt("StatusCode", 200);
               targetFile.setLastModified(System.currentTimeMillis());
               if (resMessage.callback != null)
                  resMessage.callback.onJallaTixMessageFinish(resMessage);
            } else {
               // A request for a URL that is already queued or downloading joins that group
               // instead of starting another download; the first request creates the group, which
               // enters queue 2 as one message carrying that request's temp and target paths.
               if (sourceTasks.containsKey(resMessage.sourceURL))
                  sourceTasks.get(resMessage.sourceURL).pendingMessages.add(resMessage);
               else {
                  PendingMessageQueue queue = new PendingMessageQueue();
                  queue.sourceURL = resMessage.sourceURL;
                  queue.tempURL = resMessage.tempURL;
                  queue.targetURL = resMessage.targetURL;
                  queue.pendingMessages.add(resMessage);
                  this.pendingQueues.get(resMessage.type).add(queue);
                  sourceTasks.put(resMessage.sourceURL, queue);
               }
            }
         } else
            this.pendingQueues.get(message.type).add(message);
         // Runs on every accepted enqueue, so a message may already be running on a new thread
         // before this method returns.
         this.startPendingTasks();
      }
   }

   public void dequeue(JallaTixMessage message) {
      if (pendingQueues.containsKey(message.type)) {
         if (message.type == 2) {
            JallaTixResMessage resMessage = (JallaTixResMessage) message;
            // A resource request leaves its group, and the download itself is withdrawn only when
            // the group becomes empty: it is taken out of the queue if not yet started, or its
            // connection is shut if running.
            if (this.sourceTasks.containsKey(resMessage.sourceURL)) {
               PendingMessageQueue pendingQueue = sourceTasks.get(resMessage.sourceURL);
               pendingQueue.pendingMessages.remove(resMessage);
               if (pendingQueue.pendingMessages.size() == 0) {
                  this.sourceTasks.remove(resMessage.sourceURL);
                  ConcurrentLinkedQueue<JallaTixMessage> messageQueue = this.pendingQueues
                        .get(resMessage.type);
                  if (messageQueue.contains(pendingQueue))
                     messageQueue.remove(pendingQueue);
                  else {
                     this.runningTasks.get(pendingQueue.uuid).shutdownConnection();
                     this.runningTasks.remove(pendingQueue.uuid);
                  }
               }
            }
         } else {
            ConcurrentLinkedQueue<JallaTixMessage> messageQueue = this.pendingQueues
                  .get(message.type);
            // A message no longer waiting is looked up among running tasks and its connection
            // shut; an unknown uuid is ignored.
            if (messageQueue.contains(message))
               messageQueue.remove(message);
            else {
               if (this.runningTasks.containsKey(message.uuid)) {
                  this.runningTasks.get(message.uuid).shutdownConnection();
                  this.runningTasks.remove(message.uuid);
               }
            }
         }
         this.startPendingTasks();
      }
   }

   private void startPendingTasks() {
      // Queue 1 may use all 16 slots; with 10 running and 8 waiting in queue 1, six start, the
      // count reaches 16, and two stay queued.
      boolean hasIdleSlot = this.runningTasks.size() < 16;

      if (hasIdleSlot) {
         ConcurrentLinkedQueue<JallaTixMessage> messageQueue = pendingQueues
               .get(1);
         while (messageQueue.size() != 0) {
            JallaTixMessage msgObj = messageQueue.poll();
            // poll can return null if another thread emptied the queue after the size check; the
            // loop then checks the size again.
            if (msgObj == null) {
               continue;
            } else {
               NetworkTask task = (NetworkTask) msgObj.createMessageRunnable();
               this.runningTasks.put(msgObj.uuid, task);
               new Thread(task).start();
               if (this.runningTasks.size() >= 16) {
                  hasIdleSlot = false;
                  break;
               }
            }
         }
      }

      // Lower-priority queues only run once the first queue has been drained
      if (hasIdleSlot && this.startSecondaryTasks())
         this.startTertiaryTasks();
   }

   private boolean startSecondaryTasks() {
      // Stops at 12 running, leaving at least 4 slots that only queue 1 can fill; with 13 running,
      // queue 1 may still start three, but queues 2 and 3 start none. Returns true only when queue
      // 2 is drained without reaching the cap, which is what lets queue 3 start.
      if (this.runningTasks.size() < 12) {
         ConcurrentLinkedQueue<JallaTixMessage> messageQueue = this.pendingQueues
               .get(2);
         while (messageQueue.size() != 0) {
            JallaTixMessage msgObj = messageQueue.poll();
            if (msgObj == null) {
               continue;
            } else {
               NetworkTask task = (NetworkTask) msgObj.createMessageRunnable();
               this.runningTasks.put(msgObj.uuid, task);
               new Thread(task).start();
               if (this.runningTasks.size() >= 12) {
                  return false;
               }
            }
         }
         return true;
      }
      return false;
   }

   private boolean startTertiaryTasks() {
      if (this.runningTasks.size() < 12) {
         ConcurrentLinkedQueue<JallaTixMessage> messageQueue = this.pendingQueues
               .get(3);
         while (messageQueue.size() != 0) {
            JallaTixMessage msgObj = messageQueue.poll();
            if (msgObj == null) {
               continue;
            } else {
               NetworkTask task = (NetworkTask) msgObj.createMessageRunnable();
               this.runningTasks.put(msgObj.uuid, task);
               new Thread(task).start();
               if (this.runningTasks.size() >= 12) {
                  return false;
               }
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Dropping the source URL entry means a later request for that URL starts a new group, or finds
    * the file already present, instead of joining a finished one; the freed slot is refilled at
    * once.
    */
   final void onTaskFinished(JallaTixMessage message) {
      if (message.type == 2) {
         JallaTixResMessage resMessage = (JallaTixResMessage) message;
         if (this.sourceTasks.containsKey(resMessage.sourceURL))
            this.sourceTasks.remove(resMessage.sourceURL);
      }

      this.runningTasks.remove(message.uuid);
      this.startPendingTasks();
   }
}
