// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.database;

import android.content.ContentValues;

import com.longchat.base.bean.QDSession;

import java.util.List;

/**
 * The conversation list. Session types: 0/1 person, 2 group, 3 application, 4 secret
 * (id "secret_" + account), 5 official account. Lists are pinned first, then newest first.
 */
public class QDSessionDao {
    private static final QDSessionDao INSTANCE = new QDSessionDao();
    private static final String ORDER = " ORDER BY is_top DESC, create_time DESC";

    public static QDSessionDao getInstance() {
        return INSTANCE;
    }

    // Every session but the secret ones, which have their own list.
    public List<QDSession> getAllSession() {
        return QDDatabase.list(QDSession.class, "SELECT data FROM session WHERE type <> 4" + ORDER);
    }

    public List<QDSession> getSecretSession() {
        return getSessionByType(4);
    }

    public List<QDSession> getAppSessionList() {
        return QDDatabase.list(QDSession.class, "SELECT data FROM session WHERE type IN (3, 5)" + ORDER);
    }

    public List<QDSession> getSessionByType(int type) {
        return QDDatabase.list(QDSession.class, "SELECT data FROM session WHERE type = ?" + ORDER, String.valueOf(type));
    }

    public QDSession getSessionById(String id) {
        return QDDatabase.one(QDSession.class, "SELECT data FROM session WHERE id = ?", id);
    }

    public void insertSession(QDSession session) {
        ContentValues values = new ContentValues();
        values.put("id", session.getId());
        values.put("type", session.getType());
        values.put("is_top", session.getIsTop());
        values.put("create_time", session.getCreateTime());
        QDDatabase.put("session", values, session);
    }

    public void updateSession(QDSession session) {
        insertSession(session);
    }

    public void deleteSessionById(String id) {
        QDDatabase.db().delete("session", "id = ?", new String[]{id});
    }

    public void deleteTable() {
        QDDatabase.db().delete("session", null, null);
    }

    public void updateSessionIcon(String id, String icon) {
        QDSession session = getSessionById(id);
        if (session != null) {
            session.setIcon(icon);
            updateSession(session);
        }
    }

    public void updateSessionNameById(String id, String name) {
        QDSession session = getSessionById(id);
        if (session != null) {
            session.setName(name);
            updateSession(session);
        }
    }

    // The unread count shown on the session.
    public void updateSessionPoint(String id, int point) {
        QDSession session = getSessionById(id);
        if (session != null) {
            session.setPoint(point);
            updateSession(session);
        }
    }

    public void updateSessionSubject(String id, String subject) {
        QDSession session = getSessionById(id);
        if (session != null) {
            session.setSubject(subject);
            updateSession(session);
        }
    }

    // The preview now shows the message msgId.
    public void updateSessionSubject(String id, String subject, String msgId) {
        QDSession session = getSessionById(id);
        if (session != null) {
            session.setSubject(subject);
            session.setMsgId(msgId);
            updateSession(session);
        }
    }

    // Drops the "draft" mark of the session's preview.
    public void clearSessionMsgType(String id) {
        QDSession session = getSessionById(id);
        if (session != null) {
            session.setMsgType("");
            updateSession(session);
        }
    }
}
