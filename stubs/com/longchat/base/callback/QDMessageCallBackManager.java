// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDMessage;

import java.util.List;

public class QDMessageCallBackManager extends QDCallBackList<QDMessageCallBack> {
    private static final QDMessageCallBackManager INSTANCE = new QDMessageCallBackManager();

    public static QDMessageCallBackManager getInstance() {
        return INSTANCE;
    }

    public void onReceiveMsg(List<QDMessage> list, String chatId) {
        post(c -> c.onReceiveMsg(list, chatId));
    }

    public void onMessageCanceled(String chatId, String msgId) {
        post(c -> c.onMessageCanceled(chatId, msgId));
    }

    public void onMessageRead(String chatId, int msgNum) {
        post(c -> c.onMessageRead(chatId, msgNum));
    }

    public void onSecretMessageRead(String chatId, int msgNum) {
        post(c -> c.onSecretMessageRead(chatId, msgNum));
    }

    public void onCmdMessageRead(String cmd, String fromId) {
        post(c -> c.onCmdMessageRead(cmd, fromId));
    }
}
