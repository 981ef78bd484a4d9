// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import com.longchat.base.bean.QDUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDUserInfoCallBack listeners and hands each event to all of them on the main thread.
public class QDUserInfoCallBackManager implements QDUserInfoCallBack {
    private static final QDUserInfoCallBackManager INSTANCE = new QDUserInfoCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDUserInfoCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDUserInfoCallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(QDUserInfoCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }
    public void removeCallBack(QDUserInfoCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onGetUserInfo(final QDUser user) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDUserInfoCallBack c : callBacks) {
                    c.onGetUserInfo(user);
                }
            }
        });
    }

    @Override
    public void onUserInfoChange(final String userId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDUserInfoCallBack c : callBacks) {
                    c.onUserInfoChange(userId);
                }
            }
        });
    }

    @Override
    public void onUserStatusChange(final String userId, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDUserInfoCallBack c : callBacks) {
                    c.onUserStatusChange(userId, status);
                }
            }
        });
    }
}
