/*
 * Receives the result of one secret send and writes it into the same QDMessage the adapter holds.
 * On success it copies cid, send date and message number from the response and sets status 1; on
 * failure it sets status 2. Either way a Runnable is posted through runOnUiThread, so the adapter
 * is updated on the UI thread.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.command.response.QDResponseMSG;

public class SecretMessageSendCallback implements QDResultCallBack<QDResponseMSG> {
    public final QDSecretChatActivity activity;
    public final QDMessage message;

    public SecretMessageSendCallback(QDSecretChatActivity activity, QDMessage message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void onSuccess(QDResponseMSG response) {
        this.message.setCid(response.getCid());
        this.message.setCreateTime(response.getSendDate());
        this.message.setMsgNum(response.getMsgNum());
        this.message.setStatus(1);
        this.activity.runOnUiThread(new SentMessageRefresh(this));
    }

    @Override
    public void onError(String error) {
        this.message.setStatus(2);
        this.activity.runOnUiThread(new FailedMessageRefresh(this));
    }
}
