// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDUser;

public class QDUserDao {
    private static final QDUserDao INSTANCE = new QDUserDao();

    public static QDUserDao getInstance() {
        return INSTANCE;
    }

    public QDUser getUserById(String id) {
        return QDDatabase.one(QDUser.class, "SELECT data FROM user WHERE id = ?", id);
    }

    public void insertUser(QDUser user) {
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        QDDatabase.put("user", values, user);
    }
}
