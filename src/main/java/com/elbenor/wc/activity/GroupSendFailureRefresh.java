/*
 * Redraws the failed group message in the chat adapter on the UI thread, showing its new status.
 */
package com.elbenor.wc.activity;

public class GroupSendFailureRefresh implements Runnable {
    public final GroupSendCallback callback;

    public GroupSendFailureRefresh(GroupSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter.updateMessage(callback.message);
    }
}
