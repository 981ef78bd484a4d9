// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDUser;

public class QDUserInfoCallBackManager extends QDCallBackList<QDUserInfoCallBack> {
    private static final QDUserInfoCallBackManager INSTANCE = new QDUserInfoCallBackManager();

    public static QDUserInfoCallBackManager getInstance() {
        return INSTANCE;
    }

    public void onGetUserInfo(QDUser user) {
        post(c -> c.onGetUserInfo(user));
    }

    public void onUserInfoChange(String userId) {
        post(c -> c.onUserInfoChange(userId));
    }

    public void onUserStatusChange(String userId, int status) {
        post(c -> c.onUserStatusChange(userId, status));
    }
}
