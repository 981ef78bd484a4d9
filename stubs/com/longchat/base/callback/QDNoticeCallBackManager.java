// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

public class QDNoticeCallBackManager extends QDCallBackList<QDNoticeCallBack> {
    private static final QDNoticeCallBackManager INSTANCE = new QDNoticeCallBackManager();

    public static QDNoticeCallBackManager getInstance() {
        return INSTANCE;
    }
}
