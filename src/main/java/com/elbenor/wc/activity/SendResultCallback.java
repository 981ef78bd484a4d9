/*
 * Receives the result of one message sent by QDMassMessageSendActivity. On success it copies the
 * server's cid, send date and message number onto the message and marks it status 1; on error it
 * marks status 2. Either way it posts a runnable to the UI thread that sends the next message.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.command.response.QDResponseMSG;

public class SendResultCallback implements QDResultCallBack<QDResponseMSG> {
    public final QDMessage message;
    public final boolean isFileMessage;
    public final QDMassMessageSendActivity activity;

    public SendResultCallback(QDMassMessageSendActivity activity, QDMessage msg, boolean isFileMsg) {
        this.activity = activity;
        this.message = msg;
        this.isFileMessage = isFileMsg;
    }

    @Override
    public void onSuccess(QDResponseMSG msg) {
        message.setCid(msg.getCid());
        message.setCreateTime(msg.getSendDate());
        message.setMsgNum(msg.getMsgNum());
        message.setStatus(1);
        // 在主线程继续发送下一条文本消息 或者文件消息
        activity.runOnUiThread(new SendSuccessRunnable(this));
    }

    @Override
    public void onError(String error) {
        this.message.setStatus(2);  //发送失败
        //在主线程继续发送下一条消息
        activity.runOnUiThread(new SendErrorRunnable(this));
    }
}
