// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDMessage;

public interface QDNoticeCallBack {
    void onNotice(QDMessage message);
}
