/*
 * Redraws the sent group message in the chat adapter on the UI thread with its server-assigned
 * fields.
 */
package com.elbenor.wc.activity;

public class GroupSendSuccessRefresh implements Runnable {
    public final GroupSendCallback callback;

    public GroupSendSuccessRefresh(GroupSendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter.updateMessage(callback.message);
    }
}
