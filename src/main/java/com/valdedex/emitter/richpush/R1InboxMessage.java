/*
 * Inbox-typed rich-push message, identified solely by its task id.
 */
package com.valdedex.emitter.richpush;

public class R1InboxMessage extends R1RichPushMessage {
    public R1InboxMessage(String taskId) {
        super(taskId);
    }
}
