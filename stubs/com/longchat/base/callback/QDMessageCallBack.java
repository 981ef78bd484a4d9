// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.callback;

import com.longchat.base.bean.QDMessage;

import java.util.List;

public interface QDMessageCallBack {
    void onReceiveMsg(List<QDMessage> list, String chatId);
    void onMessageConfirmed(String msgId);
    void onMessageCanceled(String chatId, String msgId);
    void onMessageRead(String chatId, int msgNum);
    void onSecretMessageRead(String chatId, int msgNum);
    void onCmdMessageRead(String chatId, String msgId);
    void onDeleteMessage(String chatId, String msgId);
    void onMessageClear();
    void onMessageSetTopOrUnTop(String chatId);
}
