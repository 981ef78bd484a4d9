/*
 * Run on the UI thread by ForwardCallback.onSuccess, it shows a success toast, copies the fields
 * the send response supplies into the forwarded message, and marks it status 1. It then posts the
 * message on the default EventBus and, when the callback's shouldFinish is set, returns RESULT_OK
 * and finishes the activity.
 */
package com.elbenor.wc.activity;

import android.app.Activity;
import com.longchat.base.command.response.QDResponseGMSG;
import com.longchat.base.command.response.QDResponseMSG;
import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

import org.greenrobot.eventbus.EventBus;

public class ForwardSuccessRunnable implements Runnable {
    public final ForwardCallback callback;
    public final Object response;

    public ForwardSuccessRunnable(ForwardCallback callback, Object response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        QDUtil.showToast(this.callback.activity.context, R.string.forward_success);
        // A QDResponseGMSG gives create date and number but no cid is copied from it; a
        // QDResponseMSG also gives the cid; any other object, null included, only sets status 1.
        if (this.response instanceof QDResponseGMSG) {
            QDResponseGMSG gmsg = (QDResponseGMSG) this.response;
            this.callback.msg.setCreateTime(gmsg.getCreateDate());
            this.callback.msg.setMsgNum(gmsg.getMsgNum());
            this.callback.msg.setStatus(1);
        } else if (this.response instanceof QDResponseMSG) {
            QDResponseMSG sendMsg = (QDResponseMSG) this.response;
            this.callback.msg.setCid(sendMsg.getCid());
            this.callback.msg.setCreateTime(sendMsg.getSendDate());
            this.callback.msg.setMsgNum(sendMsg.getMsgNum());
            this.callback.msg.setStatus(1);
        } else {
            this.callback.msg.setStatus(1);
        }
        EventBus.getDefault().post(this.callback.msg);
        if (this.callback.shouldFinish) {
            this.callback.activity.setResult(Activity.RESULT_OK);
            this.callback.activity.finish();
        }
    }
}
