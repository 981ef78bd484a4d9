/*
 * Redraws the failed message in the chat adapter on the UI thread so that its failed status shows.
 */
package com.elbenor.wc.activity;

public class SendFailureRefresh implements Runnable {
    public final MessageSendCallback callback;

    public SendFailureRefresh(MessageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter.updateMessage(callback.message);
    }
}
