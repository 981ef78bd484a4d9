// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDApply;
import com.longchat.base.http.QDGson;

import java.util.List;

// Friend applications (type 0) and group invitations (type 1, with the group as targetId).
public class QDApplyDao {
    private static final QDApplyDao INSTANCE = new QDApplyDao();

    public static QDApplyDao getInstance() {
        return INSTANCE;
    }

    public List<QDApply> getAllApply() {
        return QDDatabase.list(QDApply.class, "SELECT data FROM apply ORDER BY create_time DESC");
    }

    public int getUnreadApplyCount() {
        return QDDatabase.count("SELECT COUNT(*) FROM apply WHERE is_read = 0");
    }

    public void setApplyRead() {
        ContentValues values = new ContentValues();
        values.put("is_read", 1);
        QDDatabase.db().update("apply", values, null, null);
    }

    public void insertApply(QDApply apply) {
        ContentValues values = new ContentValues();
        values.put("id", apply.getId());
        values.put("target_id", apply.getType() == 1 ? apply.getTargetId() : "");
        values.put("type", apply.getType());
        values.put("is_read", 0);
        values.put("create_time", apply.getCreateTime());
        QDDatabase.put("apply", values, apply);
    }

    public void removeFriendApply(String id) {
        QDDatabase.db().delete("apply", "id = ? AND type <> 1", new String[]{id});
    }

    public void removeGroupApply(String id, String targetId) {
        QDDatabase.db().delete("apply", "id = ? AND target_id = ? AND type = 1", new String[]{id, targetId});
    }

    public void setFriendApplyStatus(String id, int status) {
        setStatus(QDDatabase.one(QDApply.class, "SELECT data FROM apply WHERE id = ? AND type <> 1", id), status);
    }

    public void setGroupApplyStatus(String id, String targetId, int status) {
        setStatus(QDDatabase.one(QDApply.class, "SELECT data FROM apply WHERE id = ? AND target_id = ? AND type = 1",
                id, targetId), status);
    }

    private void setStatus(QDApply apply, int status) {
        if (apply != null) {
            apply.setStatus(status);
            ContentValues values = new ContentValues();
            values.put("data", QDGson.getGson().toJson(apply));
            QDDatabase.db().update("apply", values, "id = ? AND target_id = ?",
                    new String[]{apply.getId(), apply.getType() == 1 ? apply.getTargetId() : ""});
        }
    }
}
