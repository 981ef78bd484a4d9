// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.http;

import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFriend;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDFriendDao;
import com.longchat.base.manager.QDManagerBase;
import com.longchat.base.model.QDLabel;
import com.longchat.base.server.QDServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class QDFriendManager extends QDManagerBase {
    private static final int PAGE = 20;
    private static final QDFriendManager INSTANCE = new QDFriendManager();

    public static QDFriendManager getInstance() {
        return INSTANCE;
    }

    /** Users whose name, account or mobile holds the key, a page of 20 (pages start at 1). */
    public void searchUser(String key, String deptId, int page, QDResultCallBack<List<QDFriend>> callBack) {
        String uid = client().self();
        if (uid == null) {
            client().error(callBack, "2");
            return;
        }
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        List<QDFriend> found = new ArrayList<>();
        for (com.google.gson.JsonElement e : server().list("users")) {
            JsonObject u = e.getAsJsonObject();
            boolean inDept = deptId == null || deptId.isEmpty() || QDServer.str(u, "dept").equals(deptId);
            if (inDept && (QDServer.str(u, "name").toLowerCase(Locale.ROOT).contains(k)
                    || QDServer.str(u, "account").toLowerCase(Locale.ROOT).contains(k)
                    || QDServer.str(u, "mobile").contains(k))) {
                found.add(client().toFriend(uid, QDServer.str(u, "id")));
            }
        }
        int from = Math.max(0, (page - 1) * PAGE);
        client().success(callBack, new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))));
    }

    public void searchInnerUser(String key, int page, QDResultCallBack<List<QDFriend>> callBack) {
        searchUser(key, "", page, callBack);
    }

    /** Sends a friend application; the other user sees it when next asked. */
    public void inviteFriend(String userId, String validation, String remark, QDResultCallBack callBack) {
        String uid = client().self();
        JsonObject target = uid == null ? null : server().user(userId);
        if (target == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        if (QDServer.strings(target, "blacklist").contains(uid)) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        JsonObject apply = new JsonObject();
        apply.addProperty("from", uid);
        apply.addProperty("to", userId);
        apply.addProperty("type", 0);
        apply.addProperty("validation", validation);
        apply.addProperty("remark", remark);
        apply.addProperty("status", 0);
        apply.addProperty("createTime", System.currentTimeMillis() / 1000);
        server().add("applies", apply);
        client().success(callBack, (Object) QDServer.str(apply, "id"));
    }

    /** Answers the friend application of user fromId: status 1 accepts. */
    public void dealInvite(String fromId, int status, String text, QDResultCallBack callBack) {
        String uid = client().self();
        JsonObject apply = null;
        for (JsonObject a : server().filter("applies", "to", uid)) {
            if (QDServer.str(a, "from").equals(fromId) && QDServer.num(a, "type") == 0) {
                apply = a;
            }
        }
        if (apply == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        apply.addProperty("status", status);
        if (status == 1) {
            server().setFriends(uid, fromId, true);
            QDFriendDao.getInstance().insertFriend(client().toFriend(uid, fromId));
        }
        client().success(callBack, (Object) fromId);
    }

    public void setBlack(String userId, QDResultCallBack callBack) {
        String uid = client().self();
        if (uid == null || server().user(userId) == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        server().setIn(server().user(uid), "blacklist", userId, true);
        client().success(callBack, (Object) userId);
    }

    /** The users this user has blacklisted. */
    public void getBlackList(QDResultCallBack<List<QDFriend>> callBack) {
        String uid = client().self();
        if (uid == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        List<QDFriend> out = new ArrayList<>();
        for (String id : QDServer.strings(server().user(uid), "blacklist")) {
            out.add(client().toFriend(uid, id));
        }
        client().success(callBack, out);
    }

    public void removeBlack(String userId, QDResultCallBack callBack) {
        String uid = client().self();
        if (uid == null || !QDServer.strings(server().user(uid), "blacklist").contains(userId)) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        server().setIn(server().user(uid), "blacklist", userId, false);
        client().success(callBack, (Object) userId);
    }

    /** The note this user keeps on userId; an empty one clears it. */
    public void setFriendNickName(String userId, String nickName, QDResultCallBack callBack) {
        String uid = client().self();
        if (uid == null || server().user(userId) == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        String key = uid + ":" + userId;
        JsonObject remark = server().findBy("remarks", "key", key);
        if (remark == null) {
            remark = new JsonObject();
            remark.addProperty("key", key);
            server().list("remarks").add(remark);
        }
        remark.addProperty("name", nickName);
        QDFriend friend = QDFriendDao.getInstance().getFriendByAccount(userId);
        if (friend != null) {
            friend.setNickName(nickName);
            QDFriendDao.getInstance().insertFriend(friend);
        }
        client().success(callBack, (Object) userId);
    }

    public void deleteFriend(String userId, QDResultCallBack callBack) {
        String uid = client().self();
        if (uid == null || !server().friendsOf(uid).contains(userId)) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        server().setFriends(uid, userId, false);
        QDFriendDao.getInstance().deleteFriend(userId);
        client().success(callBack, (Object) userId);
    }

    public void getLabelList(QDResultCallBack<List<QDLabel>> callBack) {
        String uid = client().self();
        List<QDLabel> out = new ArrayList<>();
        for (JsonObject l : server().filter("labels", "owner", uid)) {
            out.add(QDClient.bean(l, QDLabel.class));
        }
        client().success(callBack, out);
    }

    public void addLabel(String title, List<String> userIds, QDResultCallBack<QDLabel> callBack) {
        String uid = client().self();
        for (JsonObject l : server().filter("labels", "owner", uid)) {
            if (QDServer.str(l, "title").equals(title)) {
                client().error(callBack, QDServer.MSG_DENIED);
                return;
            }
        }
        JsonObject label = newLabel(uid, title);
        label.add("members", QDServer.array(userIds));
        client().success(callBack, QDClient.bean(label, QDLabel.class));
    }

    private JsonObject newLabel(String uid, String title) {
        JsonObject label = new JsonObject();
        label.addProperty("owner", uid);
        label.addProperty("title", title);
        label.add("members", new com.google.gson.JsonArray());
        return server().add("labels", label);
    }

    /** The user ends up in exactly the labels named; names not yet used make new labels. */
    public void setFriendLabels(String userId, List<String> titles, QDResultCallBack callBack) {
        String uid = client().self();
        List<String> left = new ArrayList<>(titles);
        for (JsonObject l : server().filter("labels", "owner", uid)) {
            boolean in = left.remove(QDServer.str(l, "title"));
            server().setIn(l, "members", userId, in);
        }
        for (String title : left) {
            server().setIn(newLabel(uid, title), "members", userId, true);
        }
        client().success(callBack, (Object) userId);
    }
}
