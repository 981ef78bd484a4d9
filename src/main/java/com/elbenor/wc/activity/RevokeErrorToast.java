/*
 * Toasts the error text for a failed revoke on the UI thread. The code string is passed as an
 * Object, not parsed to an integer, which selects the Object overload of getErrorMessage.
 */
package com.elbenor.wc.activity;

import com.longchat.base.util.QDUtil;

import unnamed.AppUtil;

public class RevokeErrorToast implements Runnable {
    public final RevokeMessageCallback callback;
    public final String errorCode;

    public RevokeErrorToast(RevokeMessageCallback callback, String errCode) {
        this.callback = callback;
        this.errorCode = errCode;
    }

    @Override
    public void run() {
        QDUtil.showToast(callback.activity.context, AppUtil.getErrorMessage(callback.activity.context, (Object) this.errorCode));
    }
}
