// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDConversation;

// Per-chat settings (pin, do-not-disturb, background); type 0 person, 1 group.
public class QDConversationDao {
    private static final QDConversationDao INSTANCE = new QDConversationDao();

    public static QDConversationDao getInstance() {
        return INSTANCE;
    }

    public QDConversation getConversationByIdAndType(String id, int type) {
        return QDDatabase.one(QDConversation.class, "SELECT data FROM conversation WHERE id = ? AND type = ?",
                id, String.valueOf(type));
    }

    public void insertConversation(QDConversation conversation) {
        ContentValues values = new ContentValues();
        values.put("id", conversation.getId());
        values.put("type", conversation.getType());
        QDDatabase.put("conversation", values, conversation);
    }
}
