// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDGroup;

import java.util.List;

public class QDGroupDao {
    private static final QDGroupDao INSTANCE = new QDGroupDao();

    public static QDGroupDao getInstance() {
        return INSTANCE;
    }

    public QDGroup getGroupById(String id) {
        return QDDatabase.one(QDGroup.class, "SELECT data FROM grp WHERE id = ?", id);
    }

    // The group made for something else (a task is type 2), found by that thing's id.
    public QDGroup getGroupByTargetIdAndType(String targetId, int type) {
        return QDDatabase.one(QDGroup.class, "SELECT data FROM grp WHERE target_id = ? AND type = ?",
                targetId, String.valueOf(type));
    }

    public List<QDGroup> getGroupList() {
        return QDDatabase.list(QDGroup.class, "SELECT data FROM grp ORDER BY type, name");
    }

    public List<String> getGroupIdList() {
        return QDDatabase.strings("SELECT id FROM grp");
    }

    public List<QDGroup> searchGroup(String key) {
        return QDDatabase.list(QDGroup.class, "SELECT data FROM grp WHERE name LIKE ? ESCAPE '\\' ORDER BY name", QDDatabase.like(key));
    }

    public void insertGroup(QDGroup group) {
        ContentValues values = new ContentValues();
        values.put("id", group.getId());
        values.put("name", group.getName());
        values.put("target_id", group.getTargetId());
        values.put("type", group.getType());
        QDDatabase.put("grp", values, group);
    }

    public void deleteGroup(String id) {
        QDDatabase.db().delete("grp", "id = ?", new String[]{id});
    }
}
