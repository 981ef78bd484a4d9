// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import android.os.Handler;
import android.os.Looper;

import com.longchat.base.bean.QDMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the QDMessageCallBack listeners and hands each event to all of them on the main thread.
public class QDMessageCallBackManager implements QDMessageCallBack {
    private static final QDMessageCallBackManager INSTANCE = new QDMessageCallBackManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<QDMessageCallBack> callBacks = new CopyOnWriteArrayList<>();

    public static QDMessageCallBackManager getInstance() {
        return INSTANCE;
    }

    public void addCallBack(QDMessageCallBack callBack) {
        if (!callBacks.contains(callBack)) {
            callBacks.add(callBack);
        }
    }
    public void removeCallBack(QDMessageCallBack callBack) {
        callBacks.remove(callBack);
    }

    @Override
    public void onReceiveMsg(final List<QDMessage> list, final String chatId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onReceiveMsg(list, chatId);
                }
            }
        });
    }

    @Override
    public void onMessageConfirmed(final String msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onMessageConfirmed(msgId);
                }
            }
        });
    }

    @Override
    public void onMessageCanceled(final String chatId, final String msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onMessageCanceled(chatId, msgId);
                }
            }
        });
    }

    @Override
    public void onMessageRead(final String chatId, final int msgNum) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onMessageRead(chatId, msgNum);
                }
            }
        });
    }

    @Override
    public void onSecretMessageRead(final String chatId, final int msgNum) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onSecretMessageRead(chatId, msgNum);
                }
            }
        });
    }

    @Override
    public void onCmdMessageRead(final String chatId, final String msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onCmdMessageRead(chatId, msgId);
                }
            }
        });
    }

    @Override
    public void onDeleteMessage(final String chatId, final String msgId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onDeleteMessage(chatId, msgId);
                }
            }
        });
    }

    @Override
    public void onMessageClear() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onMessageClear();
                }
            }
        });
    }

    @Override
    public void onMessageSetTopOrUnTop(final String chatId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (QDMessageCallBack c : callBacks) {
                    c.onMessageSetTopOrUnTop(chatId);
                }
            }
        });
    }
}
