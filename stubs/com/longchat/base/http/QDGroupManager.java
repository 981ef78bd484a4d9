// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.http;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDGroup;
import com.longchat.base.bean.QDGroupMember;
import com.longchat.base.bean.QDGroupNotice;
import com.longchat.base.callback.QDGroupCallBackManager;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.database.QDGroupDao;
import com.longchat.base.database.QDGroupMemberDao;
import com.longchat.base.manager.QDManagerBase;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.server.QDServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class QDGroupManager extends QDManagerBase {
    private static final int PAGE = 20;
    private static final QDGroupManager INSTANCE = new QDGroupManager();

    public static QDGroupManager getInstance() {
        return INSTANCE;
    }

    private static List<String> ids(String json) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
            out.add(e.getAsString());
        }
        return out;
    }

    /** The group if this user's role in it is at least minRole (0 member, 1 manager, 2 owner); else an error. */
    private JsonObject group(String groupId, int minRole, QDResultCallBack<?> callBack) {
        String uid = client().self();
        JsonObject g = uid == null ? null : server().find("groups", groupId);
        if (g == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return null;
        }
        if (server().role(g, uid) < minRole) {
            client().error(callBack, QDServer.MSG_DENIED);
            return null;
        }
        return g;
    }

    private List<QDGroupMember> members(JsonObject g, List<String> accounts) {
        List<QDGroupMember> out = new ArrayList<>();
        for (String a : accounts) {
            out.add(client().toMember(g, a));
        }
        return out;
    }

    /** Saves the changed group locally, tells the group screens and answers with the group. */
    private void changed(final JsonObject g, QDResultCallBack callBack) {
        client().saveGroup(g);
        final QDGroup group = client().toGroup(g);
        QDGroupCallBackManager.getInstance().updateGroupInfo(group.getId(), group);
        client().success(callBack, group);
    }

    public void createGroup(Map<String, String> params, QDResultCallBack<QDGroup> callBack) {
        String uid = client().self();
        if (uid == null) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        List<String> members = new ArrayList<>(Collections.singletonList(uid));
        for (String id : ids(params.get("members"))) {
            if (!members.contains(id) && server().user(id) != null) {
                members.add(id);
            }
        }
        JsonObject g = new JsonObject();
        g.addProperty("name", params.get("name"));
        g.addProperty("icon", params.get("avatar") == null ? "" : params.get("avatar"));
        g.addProperty("owner", uid);
        g.add("members", QDServer.array(members));
        server().add("groups", g);
        client().saveGroup(g);
        client().success(callBack, client().toGroup(g));
    }

    /** The group chat tied to a task or other target, made on first request. */
    public void getTargetGroup(String json, QDResultCallBack<QDGroup> callBack) {
        JsonObject p = JsonParser.parseString(json).getAsJsonObject();
        String targetId = QDServer.str(p, "target_id");
        JsonObject g = server().findBy("groups", "targetId", targetId);
        if (g == null) {
            List<String> members = new ArrayList<>();
            members.add(QDServer.str(p, "owner"));
            for (String id : QDServer.strings(p, "members")) {
                if (!members.contains(id)) {
                    members.add(id);
                }
            }
            g = new JsonObject();
            g.addProperty("name", QDServer.str(p, "target_name"));
            g.addProperty("owner", QDServer.str(p, "owner"));
            g.addProperty("targetId", targetId);
            g.addProperty("type", QDServer.num(p, "target_type"));
            g.add("members", QDServer.array(members));
            server().add("groups", g);
        }
        if (group(QDServer.str(g, "id"), 0, callBack) == null) {
            return;
        }
        client().saveGroup(g);
        client().success(callBack, client().toGroup(g));
    }

    /** Refreshes the group and its members locally and answers with the members. */
    public void getGroupInfo(String groupId, QDResultCallBack<List<QDGroupMember>> callBack) {
        JsonObject g = group(groupId, 0, callBack);
        if (g != null) {
            client().saveGroup(g);
            client().success(callBack, members(g, QDServer.strings(g, "members")));
        }
    }

    /**
     * inviteType 1: any member adds people; 0: a plain member's invitations wait for a manager;
     * 2: only managers add people.
     */
    public void addMember(final String groupId, String json, QDResultCallBack<List<QDGroupMember>> callBack) {
        JsonObject g = group(groupId, 0, callBack);
        if (g == null) {
            return;
        }
        String uid = client().self();
        int inviteType = QDServer.num(g, "inviteType");
        boolean manager = server().role(g, uid) >= 1;
        if (!manager && inviteType == 2) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        List<String> added = new ArrayList<>();
        for (String id : ids(json)) {
            if (server().user(id) == null || server().role(g, id) >= 0) {
                continue;
            }
            if (manager || inviteType == 1) {
                server().setIn(g, "members", id, true);
                added.add(id);
            } else {
                JsonObject apply = new JsonObject();
                apply.addProperty("from", id);
                apply.addProperty("to", groupId);
                apply.addProperty("type", 1);
                apply.addProperty("validation", QDServer.str(server().user(uid), "name"));
                apply.addProperty("status", 0);
                apply.addProperty("createTime", System.currentTimeMillis() / 1000);
                server().add("applies", apply);
            }
        }
        client().saveGroup(g);
        List<QDGroupMember> list = members(g, added);
        QDGroupCallBackManager.getInstance().memberJoined(groupId, list);
        client().success(callBack, list);
    }

    public void removeMember(final String groupId, String json, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 1, callBack);
        if (g == null) {
            return;
        }
        int mine = server().role(g, client().self());
        final List<String> removed = new ArrayList<>();
        for (String id : ids(json)) {
            int role = server().role(g, id);
            if (role >= 0 && role < mine) {
                server().setIn(g, "members", id, false);
                server().setIn(g, "managers", id, false);
                server().setIn(g, "muted", id, false);
                removed.add(id);
            }
        }
        client().saveGroup(g);
        QDGroupCallBackManager.getInstance().memberRemoved(groupId, removed);
        client().success(callBack, (Object) removed);
    }

    /** type 1 makes the accounts managers, 0 makes them plain members again. */
    public void changeManager(final String groupId, final int type, String json, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 2, callBack);
        if (g == null) {
            return;
        }
        for (final String id : ids(json)) {
            if (server().role(g, id) >= 0 && server().role(g, id) < 2) {
                server().setIn(g, "managers", id, type == 1);
                QDGroupCallBackManager.getInstance().managerChange(groupId, id, type);
            }
        }
        client().saveGroup(g);
        client().success(callBack, (Object) groupId);
    }

    public void setOwner(final String groupId, final String userId, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 2, callBack);
        if (g == null) {
            return;
        }
        if (server().role(g, userId) < 0) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        g.addProperty("owner", userId);
        server().setIn(g, "managers", userId, false);
        client().saveGroup(g);
        QDGroupCallBackManager.getInstance().ownerChange(groupId, userId);
        client().success(callBack, (Object) userId);
    }

    public void setGroupIsMute(final String groupId, final int isMute, QDResultCallBack<QDGroup> callBack) {
        JsonObject g = group(groupId, 1, callBack);
        if (g != null) {
            g.addProperty("isMute", isMute);
            QDGroupCallBackManager.getInstance().muteChange(groupId, isMute);
            changed(g, callBack);
        }
    }

    public void getMute(String groupId, QDResultCallBack<List<QDGroupMember>> callBack) {
        JsonObject g = group(groupId, 0, callBack);
        if (g != null) {
            client().success(callBack, members(g, QDServer.strings(g, "muted")));
        }
    }

    public void updateMemberMute(final String groupId, final String userId, final int mute, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 1, callBack);
        if (g == null) {
            return;
        }
        if (server().role(g, userId) < 0 || server().role(g, userId) >= server().role(g, client().self())) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        server().setIn(g, "muted", userId, mute != 0);
        client().saveGroup(g);
        QDGroupCallBackManager.getInstance().memberMuteChange(groupId, Collections.singletonList(userId), mute);
        client().success(callBack, (Object) userId);
    }

    private void setValue(String groupId, String key, Object value, int minRole, QDResultCallBack callBack) {
        JsonObject g = group(groupId, minRole, callBack);
        if (g != null) {
            g.add(key, QDGson.getGson().toJsonTree(value));
            changed(g, callBack);
        }
    }

    public void setGroupInviteType(String groupId, int inviteType, QDResultCallBack callBack) {
        setValue(groupId, "inviteType", inviteType, 1, callBack);
    }

    public void setGroupIsPublic(String groupId, int isPublic, QDResultCallBack<QDGroup> callBack) {
        setValue(groupId, "isPublic", isPublic, 1, callBack);
    }

    public void setGroupIsRequest(String groupId, int isRequest, QDResultCallBack<QDGroup> callBack) {
        setValue(groupId, "isRequest", isRequest, 1, callBack);
    }

    public void updateGroupFlag(String groupId, int flag, QDResultCallBack callBack) {
        setValue(groupId, "flag", flag, 1, callBack);
    }

    public void updateGroupName(String groupId, String name, QDResultCallBack<QDGroup> callBack) {
        setValue(groupId, "name", name, 1, callBack);
    }

    public void updateGroupDesc(String groupId, String description, QDResultCallBack<QDGroup> callBack) {
        setValue(groupId, "description", description, 1, callBack);
    }

    /** This user's own nickname in the group. */
    public void updateGroupNickName(final String groupId, final String nickName, QDResultCallBack<QDGroupMember> callBack) {
        JsonObject g = group(groupId, 0, callBack);
        if (g == null) {
            return;
        }
        final String uid = client().self();
        if (!g.has("nicknames")) {
            g.add("nicknames", new JsonObject());
        }
        g.getAsJsonObject("nicknames").addProperty(uid, nickName);
        client().saveGroup(g);
        QDGroupCallBackManager.getInstance().updateNickName(groupId, uid, nickName);
        client().success(callBack, client().toMember(g, uid));
    }

    // Notices

    public void addNotice(String groupId, String text, QDResultCallBack<QDGroupNotice> callBack) {
        if (group(groupId, 1, callBack) == null) {
            return;
        }
        JsonObject n = new JsonObject();
        n.addProperty("groupId", groupId);
        n.addProperty("notice", text);
        n.addProperty("creater", client().self());
        n.addProperty("createrName", QDServer.str(server().user(client().self()), "name"));
        n.addProperty("createTime", System.currentTimeMillis() / 1000);
        server().add("notices", n);
        JsonObject m = new JsonObject();
        m.addProperty("type", "notify");
        m.addProperty("extData", "group_createnotice");
        m.addProperty("text", text);
        m.addProperty("subject", text);
        server().deliver(client().self(), groupId, m);
        client().success(callBack, QDClient.bean(n, QDGroupNotice.class));
    }

    public void deleteNotice(String groupId, String noticeId, QDResultCallBack callBack) {
        JsonObject n = server().find("notices", noticeId);
        if (group(groupId, 1, callBack) == null) {
            return;
        }
        if (n == null || !QDServer.str(n, "groupId").equals(groupId)) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        server().remove("notices", noticeId);
        client().success(callBack, (Object) noticeId);
    }

    public void getNoticeList(String groupId, QDResultCallBack<List<QDGroupNotice>> callBack) {
        if (group(groupId, 0, callBack) == null) {
            return;
        }
        List<QDGroupNotice> out = new ArrayList<>();
        for (JsonObject n : server().filter("notices", "groupId", groupId)) {
            out.add(0, QDClient.bean(n, QDGroupNotice.class));
        }
        client().success(callBack, out);
    }

    // Group files (uploaded through QDFileManager with type "group")

    public void getGroupFile(String groupId, QDResultCallBack<List<QDFileModel>> callBack) {
        if (group(groupId, 0, callBack) == null) {
            return;
        }
        List<QDFileModel> out = new ArrayList<>();
        for (JsonObject f : server().filter("groupFiles", "groupId", groupId)) {
            out.add(0, QDClient.bean(f, QDFileModel.class));
        }
        client().success(callBack, out);
    }

    public void deleteGroupFile(String groupId, String gid, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 0, callBack);
        JsonObject f = server().findBy("groupFiles", "gid", gid);
        if (g == null) {
            return;
        }
        if (f == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        if (!QDServer.str(f, "createUaccount").equals(client().self()) && server().role(g, client().self()) < 1) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        server().list("groupFiles").remove(f);
        client().success(callBack, (Object) gid);
    }

    // Pinned messages, read back through the self manager's getChat

    public void topOrUnTopMessage(String groupId, CharSequence msgId, int isTop, String json, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 1, callBack);
        if (g == null) {
            return;
        }
        removeTop(g, msgId.toString());
        if (isTop == 1) {
            JsonObject top = new JsonObject();
            top.addProperty("msg_id", msgId.toString());
            top.add("msg_data", JsonParser.parseString(json));
            top.addProperty("time", System.currentTimeMillis() / 1000);
            g.getAsJsonArray("tops").add(top);
        }
        client().success(callBack, (Object) msgId.toString());
    }

    public void cancelTopMessage(String groupId, CharSequence msgId, QDResultCallBack callBack) {
        topOrUnTopMessage(groupId, msgId, 0, null, callBack);
    }

    private void removeTop(JsonObject g, String msgId) {
        if (!g.has("tops")) {
            g.add("tops", new JsonArray());
        }
        JsonArray tops = g.getAsJsonArray("tops");
        for (int i = tops.size() - 1; i >= 0; i--) {
            if (QDServer.str(tops.get(i).getAsJsonObject(), "msg_id").equals(msgId)) {
                tops.remove(i);
            }
        }
    }

    // Finding, joining and leaving

    /** Public groups whose name holds the key, a page of 20 (pages start at 1). */
    public void searchGroup(String key, int page, QDResultCallBack<List<QDGroup>> callBack) {
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        List<QDGroup> found = new ArrayList<>();
        for (JsonElement e : server().list("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (QDServer.num(g, "isPublic") != 0 && QDServer.str(g, "name").toLowerCase(Locale.ROOT).contains(k)) {
                found.add(client().toGroup(g));
            }
        }
        int from = Math.max(0, (page - 1) * PAGE);
        client().success(callBack, new ArrayList<>(found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))));
    }

    /** Joins at once unless the group asks for approval; then the application waits for a manager. */
    public void applyJoinGroup(String groupId, String validation, QDResultCallBack callBack) {
        String uid = client().self();
        JsonObject g = uid == null ? null : server().find("groups", groupId);
        if (g == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        if (server().role(g, uid) >= 0) {
            client().success(callBack, (Object) groupId);
            return;
        }
        if (QDServer.num(g, "isRequest") == 0) {
            server().setIn(g, "members", uid, true);
            client().saveGroup(g);
        } else {
            JsonObject apply = new JsonObject();
            apply.addProperty("from", uid);
            apply.addProperty("to", groupId);
            apply.addProperty("type", 1);
            apply.addProperty("validation", validation);
            apply.addProperty("status", 0);
            apply.addProperty("createTime", System.currentTimeMillis() / 1000);
            server().add("applies", apply);
        }
        client().success(callBack, (Object) groupId);
    }

    /** A manager answers userId's application to the group: status 1 lets them in. */
    public void dealInvite(String userId, String groupId, int status, String text, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 1, callBack);
        if (g == null) {
            return;
        }
        JsonObject apply = null;
        for (JsonObject a : server().filter("applies", "to", groupId)) {
            if (QDServer.str(a, "from").equals(userId)) {
                apply = a;
            }
        }
        if (apply == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        apply.addProperty("status", status);
        if (status == 1) {
            server().setIn(g, "members", userId, true);
            client().saveGroup(g);
        }
        client().success(callBack, (Object) userId);
    }

    public void exitGroup(String groupId, QDResultCallBack callBack) {
        JsonObject g = group(groupId, 0, callBack);
        if (g == null) {
            return;
        }
        String uid = client().self();
        if (server().role(g, uid) == 2) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        server().setIn(g, "members", uid, false);
        server().setIn(g, "managers", uid, false);
        dropLocal(groupId);
        client().success(callBack, (Object) groupId);
    }

    public void deleteGroup(String groupId, QDResultCallBack callBack) {
        if (group(groupId, 2, callBack) == null) {
            return;
        }
        server().remove("groups", groupId);
        dropLocal(groupId);
        client().success(callBack, (Object) groupId);
    }

    private void dropLocal(String groupId) {
        for (QDGroupMember m : QDGroupMemberDao.getInstance().getMembersByGroupId(groupId)) {
            QDGroupMemberDao.getInstance().deleteMember(groupId, m.getAccount());
        }
        QDGroupDao.getInstance().deleteGroup(groupId);
    }
}
