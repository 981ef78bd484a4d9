/*
 * Handles the QDResponseMSG reply to a message send. Success copies the cid, send date and message
 * number from the reply into the message before marking it sent; failure marks it failed.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.command.response.QDResponseMSG;

public class MessageSendCallback implements QDResultCallBack<QDResponseMSG> {
    public final QDChatActivity activity;
    public final QDMessage message;

    public MessageSendCallback(QDChatActivity activity, QDMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(QDResponseMSG data) {
        message.setCid(data.getCid());
        message.setCreateTime(data.getSendDate());
        message.setMsgNum(data.getMsgNum());
        // 发送成功
        message.setStatus(1);
        // All fields are set before posting, so the adapter redraws the final state rather than a
        // partial one.
        activity.runOnUiThread(new SendSuccessRefresh(this));
    }

    @Override
    public void onError(String errCode) {
        // 发送失败
        message.setStatus(2);
        activity.runOnUiThread(new SendFailureRefresh(this));
    }
}
