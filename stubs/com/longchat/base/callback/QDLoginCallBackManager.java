// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDLoginCallBack listeners and hands each event to all of them on the main thread.
public class QDLoginCallBackManager implements QDLoginCallBack {
    private static final QDLoginCallBackManager INSTANCE = new QDLoginCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDLoginCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDLoginCallBackManager getInstance() {
        return INSTANCE;
    }

    public void removeCallBack(QDLoginCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onLoginSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack c : callBacks) {
                    c.onLoginSuccess();
                }
            }
        });
    }

    @Override
    public void onLoginFailed(final int code, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack c : callBacks) {
                    c.onLoginFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void onLostConnect() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack c : callBacks) {
                    c.onLostConnect();
                }
            }
        });
    }

    @Override
    public void onProcess(final String process) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack c : callBacks) {
                    c.onProcess(process);
                }
            }
        });
    }

    @Override
    public void onComplete() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDLoginCallBack c : callBacks) {
                    c.onComplete();
                }
            }
        });
    }
}
