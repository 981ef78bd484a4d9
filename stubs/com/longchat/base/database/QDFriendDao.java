// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDFriend;

import java.util.List;

public class QDFriendDao {
    private static final QDFriendDao INSTANCE = new QDFriendDao();

    public static QDFriendDao getInstance() {
        return INSTANCE;
    }

    // By name spelling, as the contact list shows them.
    public List<QDFriend> getAllFriends() {
        return QDDatabase.list(QDFriend.class, "SELECT data FROM friend ORDER BY name_sp");
    }

    public List<String> getAllFriendIds() {
        return QDDatabase.strings("SELECT account FROM friend ORDER BY name_sp");
    }

    public QDFriend getFriendByAccount(String account) {
        return QDDatabase.one(QDFriend.class, "SELECT data FROM friend WHERE account = ?", account);
    }

    public void insertFriend(QDFriend friend) {
        ContentValues values = new ContentValues();
        values.put("account", friend.getAccount());
        values.put("name_sp", friend.getNameSp());
        QDDatabase.put("friend", values, friend);
    }

    public void deleteFriend(String account) {
        QDDatabase.db().delete("friend", "account = ?", new String[]{account});
    }
}
