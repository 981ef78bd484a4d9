/*
 * Redraws the sent message in the chat adapter on the UI thread with the fields copied from the
 * server reply.
 */
package com.elbenor.wc.activity;

public class SendSuccessRefresh implements Runnable {
    public final MessageSendCallback callback;

    public SendSuccessRefresh(MessageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter.updateMessage(callback.message);
    }
}
