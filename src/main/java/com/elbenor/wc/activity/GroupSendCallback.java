/*
 * Handles the server reply to a group message send. On success it copies the server's creation
 * date and message number into the local message, then marks it sent; on failure it marks it
 * failed.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.command.response.QDResponseGMSG;

public class GroupSendCallback implements QDResultCallBack<QDResponseGMSG> {
    public final QDChatActivity activity;
    public final QDMessage message;

    public GroupSendCallback(QDChatActivity activity, QDMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(QDResponseGMSG data) {
        message.setCreateTime(data.getCreateDate());
        message.setMsgNum(data.getMsgNum());
        // 发送成功
        message.setStatus(1);
        // The message is updated before posting, so the UI refresh shows the new status and
        // fields.
        activity.runOnUiThread(new GroupSendSuccessRefresh(this));
    }

    @Override
    public void onError(String errCode) {
        // 发送失败
        message.setStatus(2);
        activity.runOnUiThread(new GroupSendFailureRefresh(this));
    }
}
