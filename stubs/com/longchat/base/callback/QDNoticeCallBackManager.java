// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import com.longchat.base.bean.QDMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDNoticeCallBack listeners and hands each event to all of them on the main thread.
public class QDNoticeCallBackManager implements QDNoticeCallBack {
    private static final QDNoticeCallBackManager INSTANCE = new QDNoticeCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDNoticeCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDNoticeCallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(QDNoticeCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }
    public void removeCallBack(QDNoticeCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onNotice(final QDMessage message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDNoticeCallBack c : callBacks) {
                    c.onNotice(message);
                }
            }
        });
    }
}
