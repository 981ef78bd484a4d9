/*
 * Receives the result of revoking a chat message and posts each outcome to the UI thread: success
 * updates the chat and its session summary, while an error shows a toast.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;

public class RevokeMessageCallback implements QDResultCallBack<Object> {
    public final QDChatActivity activity;
    public final QDMessage message;

    public RevokeMessageCallback(QDChatActivity activity, QDMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(Object data) {
        activity.runOnUiThread(new RevokeSuccessUpdate(this));
    }

    @Override
    public void onError(String errCode) {
        activity.runOnUiThread(new RevokeErrorToast(this, errCode));
    }
}
