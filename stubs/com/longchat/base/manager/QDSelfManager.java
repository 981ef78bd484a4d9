// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.bean.QDSession;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDPortal;
import com.longchat.base.server.QDServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The logged-in user's own data: profile, password, conversations, portals, tokens. */
public class QDSelfManager {
    private static QDSelfManager instance;

    public static synchronized QDSelfManager getInstance() {
        if (instance == null) {
            instance = new QDSelfManager();
        }
        return instance;
    }

    private QDClient client() {
        return QDClient.getInstance();
    }

    private QDServer server() {
        return QDClient.getInstance().getServer();
    }

    private JsonObject me(QDResultCallBack<?> callBack) {
        String uid = client().self();
        if (uid == null) {
            client().error(callBack, "Not logged in");
            return null;
        }
        return server().user(uid);
    }

    /** Profile fields (name, sex, intro, avatar, email, ...) as the editor sends them. */
    public void setUserInfo(Map<String, String> values, QDResultCallBack callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (!e.getKey().equals("password") && !e.getKey().equals("id") && !e.getKey().equals("account")) {
                u.addProperty(e.getKey(), e.getValue());
            }
        }
        QDUserDao.getInstance().insertUser(client().toUser(u));
        QDUserInfoCallBackManager.getInstance().onUserInfoChange(QDServer.str(u, "id"));
        client().success(callBack, (Object) QDServer.str(u, "id"));
    }

    public void setUserPwd(String oldPwd, String newPwd, QDResultCallBack callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        if (!QDServer.str(u, "password").equals(oldPwd)) {
            client().error(callBack, "Wrong password");
            return;
        }
        u.addProperty("password", newPwd);
        client().success(callBack, (Object) QDServer.str(u, "id"));
    }

    /**
     * Settings of one conversation: conversion_type (0 person, 1 group, 3 app), conversion_id,
     * and is_top, no_disturbing_style or background.
     */
    public void setConversation(Map<String, Object> params, QDResultCallBack<QDConversation> callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        String id = String.valueOf(params.get("conversion_id"));
        int type = params.get("conversion_type") == null ? 0 : ((Number) params.get("conversion_type")).intValue();
        String key = QDServer.str(u, "id") + ":" + type + ":" + id;
        JsonObject c = server().findBy("conversations", "key", key);
        if (c == null) {
            c = new JsonObject();
            c.addProperty("key", key);
            c.addProperty("id", id);
            c.addProperty("type", type);
            server().list("conversations").add(c);
        }
        if (params.containsKey("is_top")) {
            c.addProperty("isTop", ((Number) params.get("is_top")).intValue());
        }
        if (params.containsKey("no_disturbing_style")) {
            c.addProperty("noDisturbingStyle", ((Number) params.get("no_disturbing_style")).intValue());
        }
        if (params.containsKey("background")) {
            c.addProperty("background", String.valueOf(params.get("background")));
        }
        QDConversation conversation = QDClient.bean(c, QDConversation.class);
        QDConversationDao.getInstance().insertConversation(conversation);
        QDSession session = QDSessionDao.getInstance().getSessionById(id);
        if (session != null) {
            session.setIsTop(conversation.getIsTop());
            session.setIsMute(conversation.getNoDisturbingStyle() != 0 ? 1 : 0);
            QDSessionDao.getInstance().updateSession(session);
        }
        client().success(callBack, conversation);
    }

    /** Chat details: {"msg_top_list":[...]} with the pinned messages of a group. */
    public void getChat(String type, String chatId, QDResultCallBack<String> callBack) {
        if (me(callBack) == null) {
            return;
        }
        JsonObject out = new JsonObject();
        JsonObject g = server().find("groups", chatId);
        out.add("msg_top_list", g != null && g.has("tops") ? g.getAsJsonArray("tops") : new JsonArray());
        client().success(callBack, out.toString());
    }

    public void getPortalList(QDResultCallBack<List<QDPortal>> callBack) {
        if (me(callBack) == null) {
            return;
        }
        List<QDPortal> out = new ArrayList<>();
        for (JsonElement e : server().list("portals")) {
            out.add(QDClient.bean(e.getAsJsonObject(), QDPortal.class));
        }
        client().success(callBack, out);
    }

    /** A one-time token that web apps receive in place of [token]. */
    public void createToken(QDResultCallBack<String> callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        JsonObject t = new JsonObject();
        t.addProperty("id", QDServer.guid());
        t.addProperty("userId", QDServer.str(u, "id"));
        t.addProperty("time", System.currentTimeMillis());
        server().add("webTokens", t);
        client().success(callBack, QDServer.str(t, "id"));
    }

    /** Reports a message that held bad words to the administrators. */
    public void sendBadWordNotice(Map<String, Object> params) {
        if (client().self() != null) {
            JsonObject n = QDClient.json(params);
            n.addProperty("from", client().self());
            n.addProperty("time", System.currentTimeMillis() / 1000);
            server().add("badWordNotices", n);
        }
    }

    public void reportAppVisit(String appCode, String appName) {
        if (client().self() != null) {
            JsonObject v = new JsonObject();
            v.addProperty("user", client().self());
            v.addProperty("app", appCode);
            v.addProperty("name", appName);
            v.addProperty("time", System.currentTimeMillis() / 1000);
            server().add("appVisits", v);
        }
    }
}
