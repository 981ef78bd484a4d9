/*
 * Shows the forward-failed toast on the forwarding activity; ForwardCallback.onError posts it to
 * the UI thread.
 */
package com.elbenor.wc.activity;

import com.longchat.base.util.QDUtil;
import com.elbenor.wc.R;

public class ForwardFailedRunnable implements Runnable {
    public final ForwardCallback callback;

    public ForwardFailedRunnable(ForwardCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        QDUtil.showToast(this.callback.activity.context, R.string.forward_failed);
    }
}
