/*
 * After a successful delete, removes the message from the chat adapter. If the chat's session
 * records it as its latest message (compared ignoring letter case), clears that session's message
 * id and subject and saves the session.
 */
package com.elbenor.wc.activity;

import com.longchat.base.bean.QDSession;
import com.longchat.base.database.QDSessionDao;

public class DeleteSuccessUpdate implements Runnable {
    public final DeleteMessageCallback callback;

    public DeleteSuccessUpdate(DeleteMessageCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.adapter.removeMessage(callback.message.getMsgId());
        QDSession session = QDSessionDao.getInstance().getSessionById(callback.activity.chatId);
        if (session.getMsgId().equalsIgnoreCase(callback.message.getMsgId())) {
            session.setMsgId("");
            session.setSubject("");
            QDSessionDao.getInstance().updateSession(session);
        }
    }
}
