// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.bean.QDSession;
import com.longchat.base.callback.QDMeetingCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.model.QDAVCmd;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDPortal;
import com.longchat.base.server.QDServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The logged-in user's own data: profile, password, conversations, portals, tokens, meetings and calls. */
public class QDSelfManager extends QDManagerBase {
    private static final QDSelfManager INSTANCE = new QDSelfManager();

    public static QDSelfManager getInstance() {
        return INSTANCE;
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

    /** Chat details: {"msg_top_list":[...]} with the pinned messages of a group, and "media", its running call. */
    public void getChat(String type, String chatId, QDResultCallBack<String> callBack) {
        if (me(callBack) == null) {
            return;
        }
        JsonObject out = new JsonObject();
        JsonObject g = server().find("groups", chatId);
        out.add("msg_top_list", g != null && g.has("tops") ? g.getAsJsonArray("tops") : new JsonArray());
        JsonObject media = g == null ? null : server().findBy("mediaRooms", "target_id", chatId);
        if (media != null) {
            out.add("media", media);
        }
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

    // Meetings: {id, title, content, summary, start_time, end_time (seconds), creator, users}

    private JsonObject userBean(String id) {
        JsonObject u = server().user(id);
        JsonObject b = new JsonObject();
        b.addProperty("id", id);
        b.addProperty("name", QDServer.str(u, "name"));
        b.addProperty("avatar", QDServer.str(u, "avatar"));
        return b;
    }

    private boolean inMeeting(JsonObject m, String uid) {
        if (QDServer.str(m.getAsJsonObject("creator"), "id").equals(uid)) {
            return true;
        }
        for (JsonElement e : m.getAsJsonArray("users")) {
            if (QDServer.str(e.getAsJsonObject(), "id").equals(uid)) {
                return true;
            }
        }
        return false;
    }

    /** ongoing 1: meetings not yet ended; 0: ended ones. A JSON array. */
    public void getMeetingList(int ongoing, QDResultCallBack<String> callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        JsonArray out = new JsonArray();
        for (JsonElement e : server().list("meetings")) {
            JsonObject m = e.getAsJsonObject();
            boolean ended = m.get("end_time").getAsLong() < now;
            if (inMeeting(m, QDServer.str(u, "id")) && ended == (ongoing == 0)) {
                out.add(m);
            }
        }
        client().success(callBack, out.toString());
    }

    public void createMeeting(Map<String, String> params, QDResultCallBack<String> callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        long start = Long.parseLong(params.get("start_time"));
        long end = Long.parseLong(params.get("end_time"));
        if (end <= start) {
            client().error(callBack, "The meeting ends before it starts");
            return;
        }
        JsonObject m = new JsonObject();
        m.addProperty("title", params.get("title"));
        m.addProperty("content", params.get("content") == null ? "" : params.get("content"));
        m.addProperty("summary", "");
        m.addProperty("start_time", start);
        m.addProperty("end_time", end);
        m.add("creator", userBean(QDServer.str(u, "id")));
        m.add("users", params.get("users") == null ? new JsonArray() : JsonParser.parseString(params.get("users")));
        server().add("meetings", m);
        // the audio room's page on the media server; the app fills in the placeholders
        m.addProperty("mobile_url", "http://[meida_server]/meeting/" + QDServer.str(m, "id") + "?role=[role]&name=[uname]");
        client().success(callBack, m.toString());
    }

    private JsonObject meeting(String id, QDResultCallBack<?> callBack) {
        JsonObject u = me(callBack);
        JsonObject m = u == null ? null : server().find("meetings", id);
        if (u != null && (m == null || !inMeeting(m, QDServer.str(u, "id")))) {
            client().error(callBack, "Not found");
            return null;
        }
        return m;
    }

    public void getMeetingDetail(String id, QDResultCallBack<String> callBack) {
        JsonObject m = meeting(id, callBack);
        if (m != null) {
            client().success(callBack, m.toString());
        }
    }

    /** Changes the title or summary (the keys given). */
    public void setMeetingDetail(String id, Map<String, String> params, QDResultCallBack callBack) {
        JsonObject m = meeting(id, callBack);
        if (m == null) {
            return;
        }
        for (String key : new String[]{"title", "summary", "content"}) {
            if (params.containsKey(key)) {
                m.addProperty(key, params.get(key));
            }
        }
        client().success(callBack, (Object) id);
    }

    // Media rooms for group calls: {id, md_room_id, md_server, create_mid, create_uid, create_uname, create_uavatar,
    // users:[{id,name,avatar,status}], onlinecount}
    // status: 0 called, 1 in the room, 2 refused, 3 left.

    private String mediaServer() {
        String server = QDLoginInfo.getInstance().getMediaServer();
        return server == null || server.isEmpty() ? QDLoginInfo.getInstance().getLoginServer() : server;
    }

    /** SIP user names are digits: the call screens derive the account password from them. */
    private static String sipId(String uid) {
        return String.valueOf(100000 + Math.abs(uid.hashCode() % 900000));
    }

    /** The user's SIP account on the media server: {"md_id","md_server"}. */
    public void bindSipId(QDResultCallBack<String> callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        u.addProperty("sip", sipId(QDServer.str(u, "id")));
        JsonObject out = new JsonObject();
        out.addProperty("md_id", QDServer.str(u, "sip"));
        out.addProperty("md_server", mediaServer());
        client().success(callBack, out.toString());
    }

    public void unbindSipId() {
        String uid = client().self();
        if (uid != null) {
            server().user(uid).remove("sip");
        }
    }

    public void createMedia(Map<String, Object> params, QDResultCallBack<String> callBack) {
        JsonObject u = me(callBack);
        if (u == null) {
            return;
        }
        String uid = QDServer.str(u, "id");
        JsonArray users = new JsonArray();
        JsonObject self = userBean(uid);
        self.addProperty("status", 1);
        users.add(self);
        for (JsonElement e : JsonParser.parseString(String.valueOf(params.get("members"))).getAsJsonArray()) {
            String id = QDServer.str(e.getAsJsonObject(), "id");
            if (server().user(id) != null && !id.equals(uid)) {
                JsonObject m = userBean(id);
                m.addProperty("status", 0);
                users.add(m);
            }
        }
        JsonObject room = new JsonObject();
        room.addProperty("md_room_id", QDServer.guid());
        room.addProperty("md_server", mediaServer());
        room.addProperty("create_mid", sipId(uid));
        room.addProperty("create_uid", uid);
        room.addProperty("create_uname", QDServer.str(u, "name"));
        room.addProperty("create_uavatar", QDServer.str(u, "avatar"));
        room.addProperty("target_type", String.valueOf(params.get("target_type")));
        room.addProperty("target_id", String.valueOf(params.get("target_id")));
        room.addProperty("media_type", String.valueOf(params.get("media_type")));
        room.add("users", users);
        server().add("mediaRooms", room);
        notifyMeeting("MeetReq", room);
        client().success(callBack, room.toString());
    }

    /** Sets this user's status in the room and tells the call screens. */
    private void mediaStatus(String roomId, String uid, int status, String cmd) {
        JsonObject room = server().find("mediaRooms", roomId);
        if (room == null || uid == null) {
            return;
        }
        boolean open = false;
        for (JsonElement e : room.getAsJsonArray("users")) {
            JsonObject m = e.getAsJsonObject();
            if (QDServer.str(m, "id").equals(uid)) {
                m.addProperty("status", status);
            }
            open |= QDServer.num(m, "status") == 1;
        }
        notifyMeeting(cmd, room);
        if (!open) {
            server().remove("mediaRooms", roomId);
            notifyMeeting("MeetClose", room);
        }
        server().save();
    }

    /** Tells the call screens of a room, with how many are in it ("onlinecount"). */
    private void notifyMeeting(String cmd, JsonObject room) {
        int online = 0;
        for (JsonElement e : room.getAsJsonArray("users")) {
            online += QDServer.num(e.getAsJsonObject(), "status") == 1 ? 1 : 0;
        }
        room.addProperty("onlinecount", online);
        QDAVCmd avCmd = new QDAVCmd();
        avCmd.setCmdName(cmd);
        avCmd.setBody(room.toString());
        QDMeetingCallBackManager.getInstance().onMeetingReceive(avCmd);
    }

    public void joinMedia(String roomId) {
        mediaStatus(roomId, client().self(), 1, "JoinedNotify");
    }

    public void agreeMedia(String roomId) {
        mediaStatus(roomId, client().self(), 1, "JoinedNotify");
    }

    public void rejectMedia(String roomId, int reason) {
        mediaStatus(roomId, client().self(), 2, "RejectNotify");
    }

    public void exitMedia(String roomId) {
        mediaStatus(roomId, client().self(), 3, "LeavedNotify");
    }

    /** Calls more users into the room: a JSON array of members ({id,...}). */
    public void inviteMembers(String roomId, String json) {
        JsonObject room = server().find("mediaRooms", roomId);
        if (room == null || client().self() == null) {
            return;
        }
        JsonArray users = room.getAsJsonArray("users");
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            String id = QDServer.str(e.getAsJsonObject(), "id");
            boolean present = false;
            for (JsonElement m : users) {
                present |= QDServer.str(m.getAsJsonObject(), "id").equals(id);
            }
            if (!present && server().user(id) != null) {
                JsonObject m = userBean(id);
                m.addProperty("status", 0);
                users.add(m);
            }
        }
        notifyMeeting("JoinedNotify", room);
    }
}
