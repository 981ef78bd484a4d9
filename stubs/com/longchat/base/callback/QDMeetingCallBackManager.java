// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import com.longchat.base.model.QDAVCmd;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDMeetingCallBack listeners and hands each event to all of them on the main thread.
public class QDMeetingCallBackManager implements QDMeetingCallBack {
    private static final QDMeetingCallBackManager INSTANCE = new QDMeetingCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDMeetingCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDMeetingCallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(QDMeetingCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }
    public void removeCallBack(QDMeetingCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onMeetingReceive(final QDAVCmd cmd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMeetingCallBack c : callBacks) {
                    c.onMeetingReceive(cmd);
                }
            }
        });
    }
}
