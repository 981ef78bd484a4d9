/*
 * Posted to the UI thread after a secret send succeeds, so the adapter redraws the message with
 * its response-filled fields.
 */
package com.elbenor.wc.activity;

public class SentMessageRefresh implements Runnable {
    public final SecretMessageSendCallback callback;

    public SentMessageRefresh(SecretMessageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.adapter.updateMessage(this.callback.message);
    }
}
