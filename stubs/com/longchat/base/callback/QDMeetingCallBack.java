// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.model.QDAVCmd;

public interface QDMeetingCallBack {
    void onMeetingReceive(QDAVCmd cmd);
}
