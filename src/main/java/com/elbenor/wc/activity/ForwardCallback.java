package com.elbenor.wc.activity;

import com.longchat.base.bean.QDMessage;
import com.longchat.base.callback.QDResultCallBack;

/**
 * Result callback for a single forward. Both outcomes move onto the activity's UI thread before
 * touching views. shouldFinish is the finish argument given to sendForwardMessage.
 */
public class ForwardCallback implements QDResultCallBack {

    public final QDBaseActivity activity;
    public final QDMessage msg;
    public final boolean shouldFinish;

    /**
     * @param activity     the activity that forwards the message
     * @param msg          the forwarded message, updated when sending succeeds
     * @param shouldFinish whether the activity finishes after a successful send
     */
    public ForwardCallback(QDBaseActivity activity, QDMessage msg, boolean shouldFinish) {
        this.activity = activity;
        this.msg = msg;
        this.shouldFinish = shouldFinish;
    }

    @Override
    public void onError(String errMsg) {
        activity.runOnUiThread(new ForwardFailedRunnable(this));
    }

    @Override
    public void onSuccess(final Object obj) {
        activity.runOnUiThread(new ForwardSuccessRunnable(this, obj));
    }
}
