// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public class QDLoginCallBackManager extends QDCallBackList<QDLoginCallBack> {
    private static final QDLoginCallBackManager INSTANCE = new QDLoginCallBackManager();

    public static QDLoginCallBackManager getInstance() {
        return INSTANCE;
    }

    public void onLostConnect() {
        post(c -> c.onLostConnect());
    }
}
