// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDContactCallBack listeners and hands each event to all of them on the main thread.
public class QDContactCallBackManager implements QDContactCallBack {
    private static final QDContactCallBackManager INSTANCE = new QDContactCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDContactCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDContactCallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(QDContactCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }
    public void removeCallBack(QDContactCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDContactCallBack c : callBacks) {
                    c.onRefresh();
                }
            }
        });
    }
}
