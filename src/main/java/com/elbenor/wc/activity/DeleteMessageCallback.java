/*
 * Receives the result of deleting one chat message and posts each outcome to the activity's UI
 * thread: success removes the message from the chat, while an error shows a toast.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;

public class DeleteMessageCallback implements QDResultCallBack<Object> {
    public final QDChatActivity activity;
    public final QDMessage message;

    public DeleteMessageCallback(QDChatActivity activity, QDMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(Object data) {
        activity.runOnUiThread(new DeleteSuccessUpdate(this));
    }

    @Override
    public void onError(String errCode) {
        activity.runOnUiThread(new DeleteErrorToast(this, errCode));
    }
}
