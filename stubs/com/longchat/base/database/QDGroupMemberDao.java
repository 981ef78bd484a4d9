// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDGroupMember;

import java.util.List;

// Member roles: 2 owner, 1 manager, 0 member.
public class QDGroupMemberDao {
    private static final QDGroupMemberDao INSTANCE = new QDGroupMemberDao();

    public static QDGroupMemberDao getInstance() {
        return INSTANCE;
    }

    // Owner first, then managers, then members in the order they joined.
    public List<QDGroupMember> getMembersByGroupId(String groupId) {
        return QDDatabase.list(QDGroupMember.class,
                "SELECT data FROM group_member WHERE group_id = ? ORDER BY role DESC, rowid", groupId);
    }

    public List<QDGroupMember> getManagerMembersByGroupId(String groupId) {
        return QDDatabase.list(QDGroupMember.class,
                "SELECT data FROM group_member WHERE group_id = ? AND role = 1 ORDER BY rowid", groupId);
    }

    public QDGroupMember getMemberByGroupIdAndAccount(String groupId, String account) {
        return QDDatabase.one(QDGroupMember.class,
                "SELECT data FROM group_member WHERE group_id = ? AND account = ?", groupId, account);
    }

    public void insertMember(QDGroupMember member) {
        ContentValues values = new ContentValues();
        values.put("group_id", member.getGroupId());
        values.put("account", member.getAccount());
        values.put("role", member.getRole());
        QDDatabase.put("group_member", values, member);
    }

    public void deleteMember(String groupId, String account) {
        QDDatabase.db().delete("group_member", "group_id = ? AND account = ?", new String[]{groupId, account});
    }
}
