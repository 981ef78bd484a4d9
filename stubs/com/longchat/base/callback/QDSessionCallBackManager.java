// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

// Holds the one QDSessionCallBack (setCallBack) and hands each event to it on the main thread.
public class QDSessionCallBackManager implements QDSessionCallBack {
    private static final QDSessionCallBackManager INSTANCE = new QDSessionCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile QDSessionCallBack callBack;

    public static QDSessionCallBackManager getInstance() {
        return INSTANCE;
    }

    public void setCallBack(QDSessionCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                QDSessionCallBack c = callBack;
                if (c != null) {
                    c.onRefresh();
                }
            }
        });
    }
}
