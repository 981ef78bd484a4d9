// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public class QDContactCallBackManager extends QDCallBackList<QDContactCallBack> {
    private static final QDContactCallBackManager INSTANCE = new QDContactCallBackManager();

    public static QDContactCallBackManager getInstance() {
        return INSTANCE;
    }

    public void onRefresh() {
        post(c -> c.onRefresh());
    }
}
