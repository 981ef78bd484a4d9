// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDSourceMessage;

// Quoted messages, by the id of the message that quotes them.
public class QDSourceMessageDao {
    private static final QDSourceMessageDao INSTANCE = new QDSourceMessageDao();

    public static QDSourceMessageDao getInstance() {
        return INSTANCE;
    }

    public QDSourceMessage getSourceMessageById(String msgId) {
        return QDDatabase.one(QDSourceMessage.class, "SELECT data FROM source_message WHERE msg_id = ?", msgId);
    }

    public void insertSourceMessage(QDSourceMessage message) {
        ContentValues values = new ContentValues();
        values.put("msg_id", message.getMsgId());
        QDDatabase.put("source_message", values, message);
    }

    public void deleteSourceMessageById(String msgId) {
        QDDatabase.db().delete("source_message", "msg_id = ?", new String[]{msgId});
    }
}
