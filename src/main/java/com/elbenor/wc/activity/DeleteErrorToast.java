/*
 * Runs on the UI thread to toast the text AppUtil maps from the delete error code, which is first
 * parsed as a decimal integer before the lookup.
 */
package com.elbenor.wc.activity;

import com.longchat.base.util.QDUtil;

import unnamed.AppUtil;

public class DeleteErrorToast implements Runnable {
    public final DeleteMessageCallback callback;
    public final String errorCode;

    public DeleteErrorToast(DeleteMessageCallback callback, String errCode) {
        this.callback = callback;
        errorCode = errCode;
    }

    @Override
    public void run() {
        QDUtil.showToast(callback.activity.context, AppUtil.getErrorMessage(callback.activity.context, Integer.valueOf(errorCode)));
    }
}
