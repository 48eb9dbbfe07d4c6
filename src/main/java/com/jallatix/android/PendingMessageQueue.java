/*
 * Message whose callback, when it finishes, hands its result to each message waiting in its queue
 * and fires their callbacks in queue order.
 */
package com.jallatix.android;

import java.util.concurrent.LinkedBlockingQueue;

final class PendingMessageQueue extends JallaTixResMessage {
    public LinkedBlockingQueue<JallaTixResMessage> pendingMessages;

    PendingMessageQueue() {
        super();
        this.pendingMessages = new LinkedBlockingQueue<JallaTixResMessage>();
        this.callback = new QueueFlushCallback();
    }

    @Override
    protected final void finalize() throws Throwable {
        super.finalize();
        this.pendingMessages.clear();
        this.callback = null;
    }

    final class QueueFlushCallback implements IJallaTixMessageCallback {
        private PendingMessageQueue owner;

        private QueueFlushCallback() {
            this.owner = PendingMessageQueue.this;
        }

        @Override
        public final void onJallaTixMessageFinish(JallaTixMessage message) {
            // Polling until the queue is empty also picks up messages added while the loop runs.
            while (this.owner.pendingMessages.size() != 0) {
                JallaTixResMessage msg = this.owner.pendingMessages.poll();
                // Each drained message gets a reference to the same result bundle, not a copy, so
                // a change made by one callback is seen by the others.
                msg.result = this.owner.result;
                if (msg.callback != null) {
                    msg.callback.onJallaTixMessageFinish(msg);
                }
            }
        }
    }
}
