/*
 * Posted to the UI thread after a secret send fails, so the adapter redraws the message now marked
 * status 2.
 */
package com.elbenor.wc.activity;

public class FailedMessageRefresh implements Runnable {
    public final SecretMessageSendCallback callback;

    public FailedMessageRefresh(SecretMessageSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.adapter.updateMessage(this.callback.message);
    }
}
