// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.longchat.base.bean.QDApply;
import com.longchat.base.bean.QDCollectMessage;
import com.longchat.base.bean.QDConversation;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDMessage;
import com.longchat.base.bean.QDRelation;
import com.longchat.base.bean.QDSession;
import com.longchat.base.bean.QDUser;
import com.longchat.base.callback.QDContactCallBackManager;
import com.longchat.base.callback.QDLoginCallBack;
import com.longchat.base.callback.QDLoginCallBackManager;
import com.longchat.base.callback.QDMessageCallBackManager;
import com.longchat.base.callback.QDNoticeCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.callback.QDSessionCallBackManager;
import com.longchat.base.callback.QDUserInfoCallBackManager;
import com.longchat.base.command.response.QDResponseGMSG;
import com.longchat.base.command.response.QDResponseMSG;
import com.longchat.base.database.QDApplyDao;
import com.longchat.base.database.QDConversationDao;
import com.longchat.base.database.QDDatabase;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.database.QDMessageDao;
import com.longchat.base.database.QDRelationDao;
import com.longchat.base.database.QDSessionDao;
import com.longchat.base.database.QDUserDao;
import com.longchat.base.http.QDFileManager;
import com.longchat.base.http.QDFriendManager;
import com.longchat.base.http.QDGroupManager;
import com.longchat.base.http.QDGson;
import com.longchat.base.manager.QDAccManager;
import com.longchat.base.manager.QDCloudManager;
import com.longchat.base.manager.QDSelfManager;
import com.longchat.base.manager.QDWorkManager;
import com.longchat.base.model.QDLoginInfo;
import com.longchat.base.model.QDSystemOption;
import com.longchat.base.server.QDServer;
import com.longchat.base.server.QDWebServer;
import com.longchat.base.util.QDAtClickSpan;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Serves the app's calls from the in-process QDServer object and the local database, not from a
 * network connection. Calls read and change the server's JSON state. Callback results go through
 * post(), which saves that state first and then runs the callback later on the main looper.
 */
public class QDClient {
    private static QDClient instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private QDServer server;
    private QDSystemOption option;
    private boolean online;
    private String doNotRemindId = "";

    public static synchronized QDClient getInstance() {
        if (instance == null) {
            instance = new QDClient();
        }
        return instance;
    }

    /** Opens the local database and starts the server stand-in for this application. */
    public synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        QDDatabase.init(app);
        if (server == null || this.context != app) {
            server = new QDServer(app);
            online = false;
        }
        this.context = app;
    }

    public Object getService() {
        return server;
    }

    /** The server stand-in, for the managers and for tests that deliver messages. */
    public QDServer getServer() {
        return server;
    }

    public void setOption(QDSystemOption option) {
        this.option = option;
    }

    public boolean isOnline() {
        return online;
    }

    public String getLanguage() {
        Locale l = Locale.getDefault();
        return (l.getLanguage() + "-" + l.getCountry()).toLowerCase(Locale.ROOT);
    }

    // Reply delivery: on the main thread, as from the network

    /** Hands a reply to the main thread; the server keeps its state first. */
    public void post(Runnable r) {
        if (server != null) {
            server.save();
        }
        handler.post(r);
    }

    public <T> void success(final QDResultCallBack<T> callBack, final T value) {
        if (callBack != null) {
            post(new Runnable() {
                public void run() {
                    callBack.onSuccess(value);
                }
            });
        }
    }

    public void error(final QDResultCallBack<?> callBack, final String err) {
        if (callBack != null) {
            post(new Runnable() {
                public void run() {
                    callBack.onError(err);
                }
            });
        }
    }

    /** The user id of this session, or null while logged out. */
    public String self() {
        return online ? QDLoginInfo.getInstance().getUserId() : null;
    }

    public static <T> T bean(JsonObject o, Class<T> type) {
        return QDGson.getGson().fromJson(o, type);
    }

    public static JsonObject json(Object o) {
        return QDGson.getGson().toJsonTree(o).getAsJsonObject();
    }

    // Login

    public void login(String account, String secret, final QDLoginCallBack callBack) {
        if (server == null) {
            loginFailed(callBack, 2, "no service");
            return;
        }
        int code = server.checkLogin(account, secret);
        if (code != 0) {
            loginFailed(callBack, code, "login failed");
            return;
        }
        final JsonObject u = server.userByLogin(account);
        String token = QDServer.guid();
        u.addProperty("token", token);
        u.addProperty("status", 1);
        QDLoginInfo info = QDLoginInfo.getInstance();
        info.setAccount(QDServer.str(u, "account"));
        info.setUserId(QDServer.str(u, "id"));
        info.setUserName(QDServer.str(u, "name"));
        info.setUserIcon(QDServer.str(u, "avatar"));
        info.setIntro(QDServer.str(u, "intro"));
        info.setEmail(QDServer.str(u, "email"));
        info.setMobile(QDServer.str(u, "mobile"));
        info.setPhone(QDServer.str(u, "phone"));
        info.setSex(QDServer.num(u, "sex"));
        info.setLevelInfo(server.levelInfo(u));
        info.setOwnDeptInfo(server.deptInfo(u));
        info.setConfig(config());
        info.setScname(QDServer.str(server.root().getAsJsonObject("config"), "scname"));
        info.setToken(token);
        info.setLoginToken(token);
        info.setVerifyToken(token);
        info.setSsid(QDServer.guid());
        info.setTokenExpireTime(System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
        info.setOffsetTime(0);
        if (option != null) {
            info.setDomain(option.getDomain());
            info.setLoginServer(option.getServer());
            info.setLoginPort(option.getPort());
            info.setWebFileServer(QDWebServer.start(option.getServer()));
            // Calls and meeting rooms go to the media server: the web server stand-in, beside the login server.
            info.setMediaServer(info.getWebFileServer().replace("http://", ""));
        }
        info.setLogin(true);
        info.save();
        online = true;
        final String uid = QDServer.str(u, "id");
        post(new Runnable() {
            public void run() {
                callBack.onLoginSuccess();
                callBack.onProcess("onLoadingFriend");
                loadFriends(uid);
                callBack.onProcess("onLoadingGroup");
                loadGroups(uid);
                loadOrganisation();
                callBack.onProcess("onLoadingConversation");
                loadConversations(uid);
                QDSessionCallBackManager.getInstance().onRefresh();
                callBack.onComplete();
            }
        });
    }

    private void loginFailed(final QDLoginCallBack callBack, final int code, final String des) {
        post(new Runnable() {
            public void run() {
                callBack.onLoginFailed(code, des);
            }
        });
    }

    /** The login config as the app reads it: nested objects travel as JSON strings. */
    private String config() {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : server.root().getAsJsonObject("config").entrySet()) {
            if (e.getValue().isJsonObject()) {
                out.addProperty(e.getKey(), e.getValue().toString());
            } else {
                out.add(e.getKey(), e.getValue());
            }
        }
        return out.toString();
    }

    private void loadFriends(String uid) {
        for (JsonElement e : server.list("users")) {
            QDUserDao.getInstance().insertUser(toUser(e.getAsJsonObject()));
        }
        for (String id : server.friendsOf(uid)) {
            QDFriendDao.getInstance().insertFriend(toFriend(uid, id));
        }
    }

    private void loadGroups(String uid) {
        for (JsonObject g : server.groupsOf(uid)) {
            saveGroup(g);
        }
    }

    /** Stores a group and its members in the local database. */
    public void saveGroup(JsonObject g) {
        QDGroupDao.getInstance().insertGroup(toGroup(g));
        String id = QDServer.str(g, "id");
        List<String> members = QDServer.strings(g, "members");
        for (QDGroupMember m : QDGroupMemberDao.getInstance().getMembersByGroupId(id)) {
            if (!members.contains(m.getAccount())) {
                QDGroupMemberDao.getInstance().deleteMember(id, m.getAccount());
            }
        }
        for (String account : members) {
            QDGroupMemberDao.getInstance().insertMember(toMember(g, account));
        }
    }

    private void loadOrganisation() {
        for (JsonElement e : server.list("depts")) {
            JsonObject d = e.getAsJsonObject();
            for (QDRelation r : relations(QDServer.str(d, "id"))) {
                QDRelationDao.getInstance().insertRelation(r);
            }
        }
        for (QDRelation r : relations(QDServer.str(server.root().getAsJsonObject("company"), "id"))) {
            QDRelationDao.getInstance().insertRelation(r);
        }
    }

    /** Sessions and messages of the chats this user takes part in. */
    private void loadConversations(String uid) {
        for (JsonElement e : server.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!involves(m, uid) || QDMessageDao.getInstance().getMessageById(QDServer.str(m, "id")) != null) {
                continue;
            }
            QDMessage message = toMessage(m, uid);
            String chatId = chatIdOf(message);
            JsonObject deleted = server.findBy("deletedChats", "key", uid + ":" + chatId);
            if (deleted != null && message.getCreateTime() <= deleted.get("time").getAsLong()) {
                continue;
            }
            QDMessageDao.getInstance().insertMessage(message);
            replaceSession(message, chatId, chatNameOf(message));
        }
    }

    public void autoLogin(String guid, QDResultCallBack callBack) {
        JsonObject scan = server == null ? null : server.find("scans", guid);
        if (scan == null || self() == null) {
            error(callBack, "34");
            return;
        }
        scan.addProperty("userId", self());
        scan.addProperty("confirmed", 1);
        success(callBack, (Object) guid);
    }

    public void scanCodeSuccess(String guid) {
        if (server != null && server.find("scans", guid) == null) {
            JsonObject scan = new JsonObject();
            scan.addProperty("id", guid);
            scan.addProperty("time", System.currentTimeMillis());
            server.add("scans", scan);
            server.save();
        }
    }

    public void loginOut() {
        String uid = self();
        if (uid != null) {
            JsonObject u = server.user(uid);
            u.remove("token");
            u.addProperty("status", 0);
        }
        online = false;
        if (server != null) {
            server.save();
        }
        QDLoginInfo.getInstance().setLogin(false);
        QDLoginInfo.getInstance().save();
        // the session is over: the app's login listeners hear it
        QDLoginCallBackManager.getInstance().onLostConnect();
    }

    // Users and the organisation

    /** The reply comes later on the main thread, as from the network; an unknown id answers null. */
    public void getUserInfo(String userId) {
        JsonObject u = server == null ? null : server.user(userId);
        final QDUser user = u == null ? null : toUser(u);
        if (user != null) {
            QDUserDao.getInstance().insertUser(user);
        }
        post(new Runnable() {
            public void run() {
                QDUserInfoCallBackManager.getInstance().onGetUserInfo(user);
            }
        });
    }

    public int getUserStatus(String userId) {
        return QDServer.num(server == null ? null : server.user(userId), "status");
    }

    public void subscribeStatus(String userId) {
        subscribeStatus(Collections.singletonList(userId));
    }

    public void subscribeStatus(List<String> userIds) {
        for (String id : userIds) {
            QDUserInfoCallBackManager.getInstance().onUserStatusChange(id, getUserStatus(id));
        }
    }

    public void cancelSubscribeStatus(String userId) {
    }

    public void getCompanyInfo(String companyId, QDResultCallBack<List<QDRelation>> callBack) {
        getDeptInfo(companyId, callBack);
    }

    public void getDeptInfo(String deptId, QDResultCallBack<List<QDRelation>> callBack) {
        if (self() == null) {
            error(callBack, "2");
            return;
        }
        List<QDRelation> list = relations(deptId);
        for (QDRelation r : list) {
            QDRelationDao.getInstance().insertRelation(r);
        }
        success(callBack, list);
    }

    /** Children of a company or department: sub-departments first (type 0/1), then people (2/3). */
    public List<QDRelation> relations(String parentId) {
        boolean company = parentId.equals(QDServer.str(server.root().getAsJsonObject("company"), "id"));
        List<QDRelation> out = new ArrayList<>();
        for (JsonObject d : server.filter("depts", "pid", parentId)) {
            QDRelation r = relation(parentId, company, company ? 0 : 1);
            r.setChildId(QDServer.str(d, "id"));
            r.setChildName(QDServer.str(d, "name"));
            r.setChildCount(server.countUsers(QDServer.str(d, "id")));
            out.add(r);
        }
        for (JsonObject u : server.filter("users", "dept", parentId)) {
            QDRelation r = relation(parentId, company, company ? 2 : 3);
            r.setChildId(QDServer.str(u, "id"));
            r.setChildName(QDServer.str(u, "name"));
            r.setChildIcon(QDServer.str(u, "avatar"));
            r.setChildDeptInfo(server.deptInfo(u));
            r.setChildSecLevelInfo(server.levelInfo(u));
            out.add(r);
        }
        return out;
    }

    private QDRelation relation(String parentId, boolean company, int type) {
        QDRelation r = new QDRelation();
        if (company) {
            r.setCompanyId(parentId);
        } else {
            r.setDeptId(parentId);
        }
        r.setType(type);
        return r;
    }

    // Beans from the server's state

    public QDUser toUser(JsonObject u) {
        QDUser user = bean(u, QDUser.class);
        user.setDeptInfo(server.deptInfo(u));
        user.setSecLevel(server.levelInfo(u));
        return user;
    }

    public QDFriend toFriend(String uid, String friendId) {
        JsonObject u = server.user(friendId);
        QDFriend f = new QDFriend();
        f.setAccount(friendId);
        f.setName(QDServer.str(u, "name"));
        f.setIcon(QDServer.str(u, "avatar"));
        f.setNameSp(QDServer.str(u, "account"));
        JsonObject remark = server.findBy("remarks", "key", uid + ":" + friendId);
        f.setNickName(remark == null ? "" : QDServer.str(remark, "name"));
        return f;
    }

    public QDGroup toGroup(JsonObject g) {
        QDGroup group = bean(g, QDGroup.class);
        group.setUserCount(QDServer.strings(g, "members").size());
        return group;
    }

    public QDGroupMember toMember(JsonObject g, String account) {
        JsonObject u = server.user(account);
        QDGroupMember m = new QDGroupMember();
        m.setGroupId(QDServer.str(g, "id"));
        m.setAccount(account);
        m.setName(QDServer.str(u, "name"));
        m.setNameSp(QDServer.str(u, "account"));
        m.setIcon(QDServer.str(u, "avatar"));
        m.setRole(server.role(g, account));
        m.setIsMute(QDServer.strings(g, "muted").contains(account) ? 1 : 0);
        JsonObject nick = g.has("nicknames") ? g.getAsJsonObject("nicknames") : null;
        m.setNickName(QDServer.str(nick, account));
        return m;
    }

    // Messages

    private QDMessage newMessage(String chatId, String chatName, boolean group, String type, String subject) {
        QDLoginInfo info = QDLoginInfo.getInstance();
        QDMessage m = new QDMessage();
        m.setMsgId(QDServer.guid());
        m.setCtype(group ? 1 : 0);
        m.setType(type);
        m.setSubject(subject);
        m.setText("");
        m.setContent("");
        m.setExtData("");
        m.setCreateTime(System.currentTimeMillis() * 1000L);
        m.setStatus(0);
        m.setDirection(0);
        m.setIsRead(1);
        m.setFileStatus(1);
        m.setSenderAccount(info.getUserId());
        m.setSenderName(info.getUserName());
        m.setSenderInfo(QDServer.senderInfo(server.user(info.getUserId())));
        if (group) {
            m.setGroupId(chatId);
            m.setGroupName(chatName);
            m.setReceiverAccount("");
            m.setReceiverName("");
        } else {
            m.setGroupId("");
            m.setGroupName("");
            m.setReceiverAccount(chatId);
            m.setReceiverName(chatName);
        }
        return m;
    }

    /** Stores a message made here in the local database and its conversation. */
    private QDMessage keep(QDMessage m, String chatId, String chatName) {
        QDMessageDao.getInstance().insertMessage(m);
        replaceSession(m, chatId, chatName);
        return m;
    }

    private QDMessage text(String chatId, String chatName, boolean group, String type, String text) {
        QDMessage m = newMessage(chatId, chatName, group, type, text);
        m.setText(text);
        return keep(m, chatId, chatName);
    }

    private QDMessage file(String chatId, String chatName, boolean group, String type, String subject,
                           String path, String thumbPath, long duration) {
        return keep(fileMessage(chatId, chatName, group, type, subject, path, thumbPath, duration), chatId, chatName);
    }

    private QDMessage fileMessage(String chatId, String chatName, boolean group, String type, String subject,
                                  String path, String thumbPath, long duration) {
        QDMessage m = newMessage(chatId, chatName, group, type, subject);
        File f = new File(path == null ? "" : path);
        QDFileBody body = new QDFileBody();
        body.setName(f.getName());
        body.setSize(f.length());
        body.setDuration((int) duration);
        m.setFileInfo(body.toString());
        m.setFilePath(path);
        m.setThumbPath(thumbPath);
        m.setFileStatus(0);
        return m;
    }

    private QDMessage location(String chatId, String chatName, boolean group, double lat, double lng,
                               String title, String addr, String subject) {
        QDMessage m = newMessage(chatId, chatName, group, "location", subject);
        JsonObject c = new JsonObject();
        c.addProperty("lat", lat);
        c.addProperty("lng", lng);
        c.addProperty("title", title);
        c.addProperty("addr", addr);
        m.setContent(c.toString());
        return keep(m, chatId, chatName);
    }

    private QDMessage custom(String chatId, String chatName, boolean group, String subject, String content) {
        QDMessage m = newMessage(chatId, chatName, group, "custom", subject);
        m.setContent(content);
        return keep(m, chatId, chatName);
    }

    public QDMessage createTextMessage(String chatId, String chatName, String text) {
        return text(chatId, chatName, false, "text", text);
    }

    public QDMessage createGTextMessage(String chatId, String chatName, String text) {
        return text(chatId, chatName, true, "text", text);
    }

    public QDMessage createGAtMessage(String chatId, String chatName, String text, QDAtClickSpan[] spans) {
        QDMessage m = newMessage(chatId, chatName, true, "text", text);
        m.setText(text);
        JsonArray at = new JsonArray();
        for (QDAtClickSpan span : spans) {
            at.add(span.getUserId());
        }
        m.setExtData(at.toString());
        return keep(m, chatId, chatName);
    }

    public QDMessage createSecretTextMessage(String chatId, String chatName, String text) {
        QDMessage m = newMessage(chatId, chatName, false, "text", text);
        m.setText(text);
        return secret(m, chatId, chatName);
    }

    /** A secret message is kept as one (ctype 4), so its session is the secret one. */
    private QDMessage secret(QDMessage m, String chatId, String chatName) {
        m.setCtype(4);
        return keep(m, chatId, chatName);
    }

    public QDMessage createFileMessage(String chatId, String chatName, String type, String subject, String path) {
        return file(chatId, chatName, false, type, subject, path, "", 0);
    }

    public QDMessage createGFileMessage(String chatId, String chatName, String type, String subject, String path) {
        return file(chatId, chatName, true, type, subject, path, "", 0);
    }

    public QDMessage createSecretFileMessage(String chatId, String chatName, String type, String subject, String path) {
        return secret(fileMessage(chatId, chatName, false, type, subject, path, "", 0), chatId, chatName);
    }

    public QDMessage createAudioMessage(String chatId, String chatName, String subject, String path, long duration) {
        return file(chatId, chatName, false, "audio", subject, path, "", duration);
    }

    public QDMessage createGAudioMessage(String chatId, String chatName, String subject, String path, long duration) {
        return file(chatId, chatName, true, "audio", subject, path, "", duration);
    }

    public QDMessage createSecretAudioMessage(String chatId, String chatName, String subject, String path, long duration) {
        return secret(fileMessage(chatId, chatName, false, "audio", subject, path, "", duration), chatId, chatName);
    }

    public QDMessage createVideoMessage(String chatId, String chatName, String subject, String path, String thumbPath, long duration) {
        return file(chatId, chatName, false, "video", subject, path, thumbPath, duration);
    }

    public QDMessage createGVideoMessage(String chatId, String chatName, String subject, String path, String thumbPath, long duration) {
        return file(chatId, chatName, true, "video", subject, path, thumbPath, duration);
    }

    public QDMessage createLocationMessage(String chatId, String chatName, double lat, double lng, String title, String addr, String subject) {
        return location(chatId, chatName, false, lat, lng, title, addr, subject);
    }

    public QDMessage createGLocationMessage(String chatId, String chatName, double lat, double lng, String title, String addr, String subject) {
        return location(chatId, chatName, true, lat, lng, title, addr, subject);
    }

    public QDMessage createCustomMessage(String chatId, String chatName, String subject, String content) {
        return custom(chatId, chatName, false, subject, content);
    }

    public QDMessage createGCustomMessage(String chatId, String chatName, String subject, String content) {
        return custom(chatId, chatName, true, subject, content);
    }

    /** A local notice of a command sent (e.g. "shake"); it is shown, not sent. */
    public QDMessage createCmdMessage(String chatId, String chatName, String cmd) {
        QDMessage m = newMessage(chatId, chatName, false, "notify", cmd);
        m.setText(cmd);
        m.setExtData(cmd);
        m.setStatus(1);
        return keep(m, chatId, chatName);
    }

    public QDMessage createSignMessage(String chatId, String chatName, String text) {
        return text(chatId, chatName, false, "sign", text);
    }

    public QDMessage createConfirmedMessage(String chatId, String chatName, String content) {
        QDMessage m = newMessage(chatId, chatName, false, "msg_confirmed", "");
        m.setContent(content);
        return m;
    }

    /** A copy of a message for another chat. */
    public QDMessage forwardMessage(String chatId, String chatName, boolean group, QDMessage source) {
        QDMessage m = newMessage(chatId, chatName, group, source.getType(), source.getSubject());
        m.setText(source.getText());
        m.setContent(source.getContent());
        m.setExtData(source.getExtData());
        m.setFileInfo(source.getFileInfo());
        m.setFilePath(source.getFilePath());
        m.setThumbPath(source.getThumbPath());
        return keep(m, chatId, chatName);
    }

    /** Several messages folded into one: the first line is the title, the rest one line each. */
    public QDMessage createMergeMessage(List<QDMessage> messages, boolean group) {
        QDMessage first = messages.get(0);
        String chatId = group ? first.getGroupId() : chatIdOf(first);
        String chatName = group ? first.getGroupName() : chatNameOf(first);
        StringBuilder text = new StringBuilder(chatName);
        JsonArray content = new JsonArray();
        for (QDMessage m : messages) {
            text.append('\n').append(m.getSenderName()).append(": ").append(m.getSubject());
            content.add(QDGson.getGson().toJsonTree(m));
        }
        QDMessage m = newMessage(chatId, chatName, group, "merge", "");
        m.setText(text.toString());
        m.setContent(content.toString());
        return m;
    }

    public void sendMessage(QDMessage message, QDResultCallBack<QDResponseMSG> callBack) {
        send(message, callBack, false);
    }

    public void sendSecretMessage(QDMessage message, QDResultCallBack<QDResponseMSG> callBack) {
        message.setCtype(4);
        send(message, callBack, false);
    }

    public void sendGMessage(QDMessage message, QDResultCallBack<QDResponseGMSG> callBack) {
        send(message, callBack, true);
    }

    /** Stores the message on the server, acknowledges it and keeps the acknowledged copy locally. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void send(QDMessage message, QDResultCallBack callBack, boolean group) {
        String uid = self();
        if (uid == null) {
            error(callBack, "2");
            return;
        }
        String to = group ? message.getGroupId() : message.getReceiverAccount();
        if (group) {
            JsonObject g = server.find("groups", to);
            if (g == null || server.role(g, uid) < 0) {
                error(callBack, QDServer.ERR_DENIED);
                return;
            }
            if ((QDServer.num(g, "isMute") == 1 && server.role(g, uid) == 0)
                    || QDServer.strings(g, "muted").contains(uid)) {
                error(callBack, QDServer.ERR_DENIED);
                return;
            }
        } else if (server.user(to) == null) {
            error(callBack, QDServer.ERR_NOT_FOUND);
            return;
        } else if (QDServer.strings(server.user(to), "blacklist").contains(uid)) {
            error(callBack, QDServer.ERR_DENIED);
            return;
        }
        JsonObject stored = store(message, uid, to, group);
        message.setCid(QDServer.str(stored, "cid"));
        message.setMsgNum(QDServer.num(stored, "msgNum"));
        message.setCreateTime(stored.get("createTime").getAsLong());
        message.setStatus(1);
        if ("msg_confirmed".equals(message.getType())) {
            // A receipt: the signed message becomes confirmed; the receipt itself is not shown.
            JsonObject data = JsonParser.parseString(message.getContent()).getAsJsonObject().getAsJsonObject("data");
            JsonObject signed = server.find("messages", QDServer.str(data, "msgid"));
            if (signed != null) {
                signed.addProperty("type", "confirmed");
            }
        } else {
            QDMessageDao.getInstance().updateMessage(message);
        }
        if (group) {
            QDResponseGMSG r = new QDResponseGMSG();
            r.setMsgNum(message.getMsgNum());
            r.setCreateDate(message.getCreateTime());
            success(callBack, r);
        } else {
            QDResponseMSG r = new QDResponseMSG();
            r.setCid(message.getCid());
            r.setMsgNum(message.getMsgNum());
            r.setSendDate(message.getCreateTime());
            success(callBack, r);
        }
    }

    private JsonObject store(QDMessage message, String from, String to, boolean group) {
        JsonObject m = QDGson.getGson().toJsonTree(message).getAsJsonObject();
        m.remove("filePath");
        m.remove("thumbPath");
        m.addProperty("id", message.getMsgId());
        m.addProperty("from", from);
        m.addProperty("to", to);
        m.addProperty("group", group);
        m.addProperty("cid", QDServer.guid());
        m.addProperty("msgNum", server.nextNum());
        m.addProperty("createTime", System.currentTimeMillis() * 1000L);
        m.add("readBy", new JsonArray());
        server.remove("messages", message.getMsgId());
        return server.add("messages", m);
    }

    /** One message to several users: {"to":"[{id,name}]", "type", "subject", "text", "extdata", "file"}. */
    public void sendMuserMsg(String json) {
        String uid = self();
        if (uid == null) {
            return;
        }
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        for (JsonElement e : JsonParser.parseString(QDServer.str(body, "to")).getAsJsonArray()) {
            String to = QDServer.str(e.getAsJsonObject(), "id");
            if (server.user(to) == null) {
                continue;
            }
            QDMessage m = newMessage(to, QDServer.str(server.user(to), "name"), false, QDServer.str(body, "type"), QDServer.str(body, "subject"));
            m.setText(QDServer.str(body, "text"));
            m.setExtData(QDServer.str(body, "extdata"));
            m.setFileInfo(QDServer.str(body, "file"));
            store(m, uid, to, false);
        }
        server.save();
    }

    /** A typing notice is the command "writing" to the peer. */
    public void sendWritingCmd(String chatId, String chatName) {
        setCmdMessage(chatId, chatName, "writing");
    }

    public void setCmdMessage(String chatId, String chatName, String cmd) {
        String uid = self();
        if (uid != null && server.user(chatId) != null) {
            server.command(uid, chatId, cmd);
        }
    }

    /** Called by the server stand-in when another user sends this user a command. */
    public void receiveCmd(JsonObject c) {
        String uid = self();
        if (uid != null && QDServer.str(c, "to").equals(uid) && !QDServer.str(c, "from").equals(uid)) {
            QDMessageCallBackManager.getInstance().onCmdMessageRead(QDServer.str(c, "cmd"), QDServer.str(c, "from"));
        }
    }

    public void revokeMessage(QDMessage message, QDResultCallBack callBack) {
        JsonObject m = server == null ? null : server.find("messages", message.getMsgId());
        if (m == null || !QDServer.str(m, "from").equals(self())) {
            error(callBack, QDServer.ERR_NOT_FOUND);
            return;
        }
        server.remove("messages", message.getMsgId());
        revoked(message.getMsgId(), QDServer.str(m, "senderName"));
        success(callBack, (Object) message.getMsgId());
    }

    /** A group manager withdraws someone's message from the group. */
    public void dropGroupMessage(QDMessage message, QDResultCallBack callBack) {
        JsonObject m = server == null ? null : server.find("messages", message.getMsgId());
        JsonObject g = m == null ? null : server.find("groups", QDServer.str(m, "to"));
        if (g == null || server.role(g, self()) < 1) {
            error(callBack, QDServer.ERR_DENIED);
            return;
        }
        server.remove("messages", message.getMsgId());
        revoked(message.getMsgId(), QDServer.str(m, "senderName"));
        success(callBack, (Object) message.getMsgId());
    }

    /** The local copy of a withdrawn message becomes a notice of it. */
    private void revoked(String msgId, String senderName) {
        QDMessage local = QDMessageDao.getInstance().getMessageById(msgId);
        if (local != null) {
            local.setType("revoke");
            local.setText(senderName + " recalled a message");
            local.setSubject(local.getText());
            QDMessageDao.getInstance().updateMessage(local);
        }
    }

    /** Called by the server stand-in when another user withdraws a message. */
    public void receiveRevoke(JsonObject stored) {
        String uid = self();
        if (uid == null || !involves(stored, uid) || QDServer.str(stored, "from").equals(uid)) {
            return;
        }
        String msgId = QDServer.str(stored, "id");
        revoked(msgId, QDServer.str(stored, "senderName"));
        String chatId = stored.get("group").getAsBoolean() ? QDServer.str(stored, "to") : QDServer.str(stored, "from");
        QDMessageCallBackManager.getInstance().onMessageCanceled(chatId, msgId);
        QDSessionCallBackManager.getInstance().onRefresh();
    }

    /** Called by the server stand-in when a user has read this user's messages up to `last`. */
    public void receiveRead(JsonObject last, String readerId) {
        String uid = self();
        if (uid == null || readerId.equals(uid) || !QDServer.str(last, "from").equals(uid)) {
            return;
        }
        int msgNum = QDServer.num(last, "msgNum");
        String chatId = readerId;
        if (last.get("group").getAsBoolean()) {
            chatId = QDServer.str(last, "to");
        } else {
            boolean secret = QDServer.num(last, "ctype") == 4;
            QDMessageDao dao = QDMessageDao.getInstance();
            for (QDMessage m : secret ? dao.getSecretMessagesByAccount(readerId) : dao.getMessagesByAccount(readerId)) {
                if (m.getDirection() == 0 && m.getStatus() == 1 && m.getMsgNum() <= msgNum) {
                    m.setStatus(3);
                    if (secret) {
                        // the read time starts the burn, in the form the secret chat and the DAO use
                        m.setExtData1(String.valueOf(System.currentTimeMillis() * 1000));
                    }
                    dao.updateMessage(m);
                }
            }
        }
        if (QDServer.num(last, "ctype") == 4) {
            QDMessageCallBackManager.getInstance().onSecretMessageRead(chatId, msgNum);
        } else {
            QDMessageCallBackManager.getInstance().onMessageRead(chatId, msgNum);
        }
    }

    public void setMsgRead(QDMessage message) {
        markRead(message);
    }

    public void setGMsgRead(QDMessage message) {
        markRead(message);
    }

    /** Marks the message and every earlier one of its chat read by this user. */
    private void markRead(QDMessage message) {
        if (self() != null) {
            server.read(self(), message.getMsgId());
        }
    }

    /** {"groupid":..., "users":[{"id","name","isopen"}]} for a group message; "" for others. */
    public void getMsgReadStatus(QDMessage message, QDResultCallBack<String> callBack) {
        JsonObject m = server == null ? null : server.find("messages", message.getMsgId());
        if (m == null || !m.get("group").getAsBoolean()) {
            success(callBack, "");
            return;
        }
        JsonObject g = server.find("groups", QDServer.str(m, "to"));
        List<String> readBy = QDServer.strings(m, "readBy");
        JsonObject out = new JsonObject();
        out.addProperty("groupid", QDServer.str(m, "to"));
        JsonArray users = new JsonArray();
        for (String id : QDServer.strings(g, "members")) {
            if (id.equals(QDServer.str(m, "from"))) {
                continue;
            }
            JsonObject u = new JsonObject();
            u.addProperty("id", id);
            u.addProperty("name", QDServer.str(server.user(id), "name"));
            u.addProperty("isopen", readBy.contains(id) ? 1 : 0);
            users.add(u);
        }
        out.add("users", users);
        success(callBack, out.toString());
    }

    // Conversations

    /** Puts the message on top of its conversation in the local session list. */
    public void replaceSession(QDMessage message, String chatId, String chatName) {
        // a secret chat has its own session beside the plain one
        String id = message.getCtype() == 4 ? "secret_" + chatId : chatId;
        QDSession session = QDSessionDao.getInstance().getSessionById(id);
        if (session == null) {
            session = new QDSession();
            session.setId(id);
            session.setName(chatName);
            JsonObject g = server == null ? null : server.find("groups", chatId);
            JsonObject u = server == null ? null : server.user(chatId);
            session.setIcon(g != null ? QDServer.str(g, "icon") : QDServer.str(u, "avatar"));
            // a chat pinned or muted before its first message keeps that setting
            QDConversation c = QDConversationDao.getInstance().getConversationByIdAndType(chatId, g != null ? 1 : 0);
            if (c != null) {
                session.setIsTop(c.getIsTop());
                session.setIsMute(c.getNoDisturbingStyle() != 0 ? 1 : 0);
            }
        } else if (!TextUtils.isEmpty(chatName)) {
            session.setName(chatName);
        }
        int ctype = message.getCtype();
        session.setType(ctype == 1 ? 2 : ctype == 4 ? 4 : ctype == 3 ? 3 : 0);
        session.setMsgId(message.getMsgId());
        session.setMsgType(message.getType());
        session.setSubject(message.getSubject());
        session.setCreateTime(message.getCreateTime());
        if (message.getDirection() == 1 && message.getIsRead() == 0 && !chatId.equals(doNotRemindId)) {
            session.setPoint(session.getPoint() + 1);
        }
        QDSessionDao.getInstance().insertSession(session);
    }

    public void deleteConversation(String chatId) {
        QDSessionDao.getInstance().deleteSessionById(chatId);
        String uid = self();
        if (uid != null) {
            // Its messages so far are no longer listed for this user at the next login.
            String key = uid + ":" + chatId;
            JsonObject d = server.findBy("deletedChats", "key", key);
            if (d == null) {
                d = new JsonObject();
                d.addProperty("key", key);
                server.list("deletedChats").add(d);
            }
            d.addProperty("time", System.currentTimeMillis() * 1000L);
            server.save();
        }
    }

    public void setDoNotRemindId(String chatId) {
        doNotRemindId = chatId == null ? "" : chatId;
    }

    // Messages from other users, delivered when the stand-in is asked to

    /** Called by the server stand-in when a stored message reaches this user. */
    public void receive(final JsonObject stored) {
        final String uid = self();
        if (uid == null || !involves(stored, uid) || QDServer.str(stored, "from").equals(uid)) {
            return;
        }
        post(new Runnable() {
            public void run() {
                QDMessage message = toMessage(stored, uid);
                String chatId = chatIdOf(message);
                QDMessageDao.getInstance().insertMessage(message);
                replaceSession(message, chatId, chatNameOf(message));
                List<QDMessage> list = new ArrayList<>();
                list.add(message);
                QDMessageCallBackManager.getInstance().onReceiveMsg(list, chatId);
                QDSessionCallBackManager.getInstance().onRefresh();
            }
        });
    }

    /** Called by the server stand-in for a notice to everyone. */
    public void receiveNotice(JsonObject notice) {
        if (self() != null) {
            QDNoticeCallBackManager.getInstance().onNotice(bean(notice, QDMessage.class));
        }
    }

    /** Called by the server stand-in for an application this user may answer. */
    public void receiveApply(JsonObject a) {
        String uid = self();
        int type = QDServer.num(a, "type");
        String to = QDServer.str(a, "to");
        JsonObject g = type == 1 ? server.find("groups", to) : null;
        if (uid == null || (type == 0 ? !to.equals(uid) : server.role(g, uid) < 1)) {
            return;
        }
        JsonObject from = server.user(QDServer.str(a, "from"));
        final QDApply apply = new QDApply();
        apply.setId(QDServer.str(a, "from"));
        apply.setTargetId(type == 1 ? to : "");
        apply.setName(QDServer.str(from, "name"));
        apply.setExtData(type == 1 ? QDServer.str(g, "name") : QDServer.str(from, "avatar"));
        apply.setValidation(QDServer.str(a, "validation"));
        apply.setType(type);
        // the server keeps seconds; the app compares the apply's time with currentTimeMillis
        apply.setCreateTime(a.get("createTime").getAsLong() * 1000);
        post(new Runnable() {
            public void run() {
                QDApplyDao.getInstance().insertApply(apply);
                QDContactCallBackManager.getInstance().onRefresh();
            }
        });
    }

    public boolean involves(JsonObject m, String uid) {
        if (m.get("group").getAsBoolean()) {
            JsonObject g = server.find("groups", QDServer.str(m, "to"));
            return g != null && QDServer.strings(g, "members").contains(uid);
        }
        return QDServer.str(m, "from").equals(uid) || QDServer.str(m, "to").equals(uid);
    }

    public QDMessage toMessage(JsonObject stored, String uid) {
        QDMessage m = bean(stored, QDMessage.class);
        boolean mine = QDServer.str(stored, "from").equals(uid);
        m.setDirection(mine ? 0 : 1);
        m.setStatus(1);
        m.setIsRead(mine || QDServer.strings(stored, "readBy").contains(uid) ? 1 : 0);
        if (!mine) {
            m.setFileStatus(TextUtils.isEmpty(m.getFileInfo()) ? 1 : 3);
            // An @ message carries the mentioned ids ("*" for everyone) as a JSON array.
            String at = m.getExtData() == null ? "" : m.getExtData();
            if (at.startsWith("[")) {
                JsonArray ids = JsonParser.parseString(at).getAsJsonArray();
                m.setIsAtSelf(ids.contains(new JsonPrimitive(uid)) || ids.contains(new JsonPrimitive("*")) ? 1 : 0);
            }
        }
        return m;
    }

    private String chatIdOf(QDMessage m) {
        if (!TextUtils.isEmpty(m.getGroupId())) {
            return m.getGroupId();
        }
        return m.getDirection() == 0 ? m.getReceiverAccount() : m.getSenderAccount();
    }

    private String chatNameOf(QDMessage m) {
        if (!TextUtils.isEmpty(m.getGroupId())) {
            return m.getGroupName();
        }
        return m.getDirection() == 0 ? m.getReceiverName() : m.getSenderName();
    }

    // Collections

    public void collectMessage(String json, QDResultCallBack callBack) {
        String uid = self();
        if (uid == null) {
            error(callBack, "2");
            return;
        }
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        JsonObject c = new JsonObject();
        c.addProperty("id", server.newId("col"));
        c.addProperty("gid", QDServer.str(c, "id"));
        c.addProperty("owner", uid);
        c.addProperty("msgId", QDServer.str(body, "msgid"));
        c.addProperty("type", QDServer.str(body, "type"));
        c.addProperty("data", QDServer.str(body, "data"));
        c.addProperty("senderName", QDServer.str(body, "sendername"));
        c.addProperty("source", QDServer.str(body, "source"));
        c.addProperty("createDate", System.currentTimeMillis() / 1000);
        server.add("collections", c);
        success(callBack, (Object) QDServer.str(c, "gid"));
    }

    public void getCollections(QDResultCallBack<List<QDCollectMessage>> callBack) {
        String uid = self();
        if (uid == null) {
            error(callBack, "2");
            return;
        }
        List<QDCollectMessage> out = new ArrayList<>();
        List<JsonObject> mine = server.filter("collections", "owner", uid);
        for (int i = mine.size() - 1; i >= 0; i--) {
            out.add(bean(mine.get(i), QDCollectMessage.class));
        }
        success(callBack, out);
    }

    public void deleteCollection(String gid, QDResultCallBack callBack) {
        JsonObject c = server == null ? null : server.find("collections", gid);
        if (c == null || !QDServer.str(c, "owner").equals(self())) {
            error(callBack, QDServer.ERR_NOT_FOUND);
            return;
        }
        server.remove("collections", gid);
        success(callBack, (Object) gid);
    }

    // Managers

    public QDFriendManager getFriendManager() {
        return QDFriendManager.getInstance();
    }

    public QDGroupManager getGroupManager() {
        return QDGroupManager.getInstance();
    }

    public QDFileManager getFileManager() {
        return QDFileManager.getInstance();
    }

    public QDCloudManager getCloudManager() {
        return QDCloudManager.getInstance();
    }

    public QDSelfManager getSelfManager() {
        return QDSelfManager.getInstance();
    }

    public QDWorkManager getWorkManager() {
        return QDWorkManager.getInstance();
    }

    public QDAccManager getAccManager() {
        return QDAccManager.getInstance();
    }
}
