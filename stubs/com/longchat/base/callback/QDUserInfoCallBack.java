// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDUser;

public interface QDUserInfoCallBack {
    void onGetUserInfo(QDUser user);
    void onUserInfoChange(String userId);
    void onUserStatusChange(String userId, int status);
}
