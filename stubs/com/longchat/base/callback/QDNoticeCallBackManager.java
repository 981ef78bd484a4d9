// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDMessage;

public class QDNoticeCallBackManager extends QDCallBackList<QDNoticeCallBack> {
    private static final QDNoticeCallBackManager INSTANCE = new QDNoticeCallBackManager();

    public static QDNoticeCallBackManager getInstance() {
        return INSTANCE;
    }

    public void onNotice(QDMessage message) {
        post(c -> c.onNotice(message));
    }
}
