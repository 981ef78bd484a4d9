// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.model.QDAVCmd;

public class QDMeetingCallBackManager extends QDCallBackList<QDMeetingCallBack> {
    private static final QDMeetingCallBackManager INSTANCE = new QDMeetingCallBackManager();

    public static QDMeetingCallBackManager getInstance() {
        return INSTANCE;
    }

    public void onMeetingReceive(QDAVCmd cmd) {
        post(c -> c.onMeetingReceive(cmd));
    }
}
