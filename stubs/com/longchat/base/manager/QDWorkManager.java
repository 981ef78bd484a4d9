// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.model.QDComment;
import com.longchat.base.model.QDSchedule;
import com.longchat.base.model.QDSelfApp;
import com.longchat.base.model.QDTask;
import com.longchat.base.server.QDServer;
import com.longchat.base.util.QDUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Tasks, schedules, comments, the inbox, apps and meeting-room booking. */
public class QDWorkManager extends QDManagerBase {
    private static final int PAGE = 20;
    private static final QDWorkManager INSTANCE = new QDWorkManager();

    public static QDWorkManager getInstance() {
        return INSTANCE;
    }

    /** A parameter that the app sends either as a JSON string or as a list. */
    private static JsonElement json(Object value) {
        if (value == null) {
            return new JsonArray();
        }
        return value instanceof String ? JsonParser.parseString((String) value) : QDGson.getGson().toJsonTree(value);
    }

    private static long num(Object value) {
        return value == null || value.toString().isEmpty() ? 0 : (long) Double.parseDouble(value.toString());
    }

    private JsonObject person(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("id", id);
        p.addProperty("name", QDServer.str(server().user(id), "name"));
        return p;
    }

    private static boolean hasId(JsonObject o, String key, String id) {
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                if (QDServer.str(e.getAsJsonObject(), "id").equals(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Tasks

    private QDTask toTask(JsonObject t, String uid) {
        JsonObject copy = t.deepCopy();
        JsonArray childs = new JsonArray();
        for (JsonObject c : server().filter("tasks", "pid", QDServer.str(t, "id"))) {
            childs.add(c);
        }
        copy.add("childs", childs);
        copy.addProperty("childsCount", childs.size());
        copy.addProperty("executor", hasId(t, "assign", uid));
        copy.addProperty("ccFlag", hasId(t, "cc", uid));
        return QDClient.bean(copy, QDTask.class);
    }

    public void getTaskList(int type, QDResultCallBack<List<QDTask>> callBack) {
        getTaskList(type, 0, callBack);
    }

    /** type 0 created by me, 1 assigned to me, 2 copied to me; status 0 all, 1 open, 2 done. */
    public void getTaskList(int type, int status, QDResultCallBack<List<QDTask>> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        List<QDTask> out = new ArrayList<>();
        for (JsonElement e : server().list("tasks")) {
            JsonObject t = e.getAsJsonObject();
            boolean mine = type == 0 ? QDServer.str(t.getAsJsonObject("creator"), "id").equals(uid)
                    : hasId(t, type == 1 ? "assign" : "cc", uid);
            if (mine && (status == 0 || QDServer.num(t, "status") == status - 1)) {
                out.add(0, toTask(t, uid));
            }
        }
        client().success(callBack, out);
    }

    private JsonObject task(String id, QDResultCallBack<?> callBack) {
        String uid = uid(callBack);
        JsonObject t = uid == null ? null : server().find("tasks", id);
        if (uid != null && (t == null || !(QDServer.str(t.getAsJsonObject("creator"), "id").equals(uid)
                || hasId(t, "assign", uid) || hasId(t, "cc", uid)))) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return null;
        }
        return t;
    }

    private boolean isCreator(JsonObject t) {
        return QDServer.str(t.getAsJsonObject("creator"), "id").equals(client().self());
    }

    public void getTaskDetail(String id, QDResultCallBack<QDTask> callBack) {
        JsonObject t = task(id, callBack);
        if (t != null) {
            client().success(callBack, toTask(t, client().self()));
        }
    }

    private void fillTask(JsonObject t, Map<String, Object> p) {
        t.addProperty("pid", p.get("pid") == null ? "" : p.get("pid").toString());
        t.addProperty("name", String.valueOf(p.get("name")));
        t.addProperty("endTime", num(p.get("end_time")));
        t.addProperty("isRemind", (int) num(p.get("is_remind")));
        t.add("remindData", p.containsKey("remind_data") ? json(p.get("remind_data")) : new JsonArray());
        JsonArray assign = json(p.get("assign")).getAsJsonArray();
        for (JsonElement e : assign) {
            JsonObject a = e.getAsJsonObject();
            a.addProperty("status", hasId(t, "assign", QDServer.str(a, "id")) ? statusOf(t, QDServer.str(a, "id")) : 0);
        }
        t.add("assign", assign);
        t.add("cc", json(p.get("cc")));
        t.add("attachs", json(p.get("attachs")));
    }

    private int statusOf(JsonObject t, String uid) {
        for (JsonElement e : t.getAsJsonArray("assign")) {
            if (QDServer.str(e.getAsJsonObject(), "id").equals(uid)) {
                return QDServer.num(e.getAsJsonObject(), "status");
            }
        }
        return 0;
    }

    public void createTask(Map<String, Object> params, QDResultCallBack<QDTask> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject t = new JsonObject();
        t.add("creator", person(uid));
        t.addProperty("status", 0);
        t.addProperty("createTime", System.currentTimeMillis() / 1000);
        fillTask(t, params);
        server().add("tasks", t);
        client().success(callBack, toTask(t, uid));
    }

    public void updateTask(Map<String, Object> params, QDResultCallBack<QDTask> callBack) {
        JsonObject t = task(String.valueOf(params.get("id")), callBack);
        if (t == null) {
            return;
        }
        if (!isCreator(t)) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        fillTask(t, params);
        client().success(callBack, toTask(t, client().self()));
    }

    public void deleteTask(String id, QDResultCallBack callBack) {
        JsonObject t = task(id, callBack);
        if (t == null) {
            return;
        }
        if (!isCreator(t)) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        for (JsonObject c : server().filter("tasks", "pid", id)) {
            server().list("tasks").remove(c);
        }
        server().remove("tasks", id);
        client().success(callBack, (Object) id);
    }

    /** The creator opens (0) or closes (1) the task. */
    public void setTaskStatus(String id, int status, QDResultCallBack callBack) {
        JsonObject t = task(id, callBack);
        if (t == null) {
            return;
        }
        if (!isCreator(t)) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        t.addProperty("status", status);
        client().success(callBack, (Object) id);
    }

    /** An assignee marks their own part done (1) or not (0). */
    public void setTaskDealStatus(String id, int status, QDResultCallBack callBack) {
        JsonObject t = task(id, callBack);
        if (t == null) {
            return;
        }
        String uid = client().self();
        if (!hasId(t, "assign", uid) || QDServer.num(t, "status") == 1) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        for (JsonElement e : t.getAsJsonArray("assign")) {
            if (QDServer.str(e.getAsJsonObject(), "id").equals(uid)) {
                e.getAsJsonObject().addProperty("status", status);
            }
        }
        client().success(callBack, (Object) id);
    }

    /** Reminds the assignees who have not finished. */
    public void urgeTask(String id, QDResultCallBack callBack) {
        JsonObject t = task(id, callBack);
        if (t == null) {
            return;
        }
        List<String> pending = new ArrayList<>();
        for (JsonElement e : t.getAsJsonArray("assign")) {
            if (QDServer.num(e.getAsJsonObject(), "status") == 0) {
                pending.add(QDServer.str(e.getAsJsonObject(), "id"));
            }
        }
        if (pending.isEmpty() || QDServer.num(t, "status") == 1) {
            client().error(callBack, "Nothing to urge");
            return;
        }
        JsonObject urge = new JsonObject();
        urge.addProperty("task", id);
        urge.addProperty("from", client().self());
        urge.add("users", QDServer.array(pending));
        urge.addProperty("time", System.currentTimeMillis() / 1000);
        server().add("urges", urge);
        client().success(callBack, (Object) id);
    }

    // Schedules

    private QDSchedule toSchedule(JsonObject s) {
        return QDClient.bean(s, QDSchedule.class);
    }

    private boolean sees(JsonObject s, String uid) {
        return QDServer.str(s.getAsJsonObject("creator"), "id").equals(uid) || hasId(s, "recv", uid);
    }

    public void getSelfScheduleList(QDResultCallBack<List<QDSchedule>> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        List<QDSchedule> out = new ArrayList<>();
        for (JsonElement e : server().list("schedules")) {
            if (sees(e.getAsJsonObject(), uid)) {
                out.add(toSchedule(e.getAsJsonObject()));
            }
        }
        client().success(callBack, out);
    }

    private JsonObject schedule(String id, QDResultCallBack<?> callBack) {
        String uid = uid(callBack);
        JsonObject s = uid == null ? null : server().find("schedules", id);
        if (uid != null && (s == null || !sees(s, uid))) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return null;
        }
        return s;
    }

    public void getScheduleDetail(String id, QDResultCallBack<QDSchedule> callBack) {
        JsonObject s = schedule(id, callBack);
        if (s != null) {
            client().success(callBack, toSchedule(s));
        }
    }

    private void fillSchedule(JsonObject s, Map<String, Object> p) {
        s.addProperty("name", String.valueOf(p.get("name")));
        s.addProperty("intro", p.get("intro") == null ? "" : p.get("intro").toString());
        s.addProperty("beginTime", num(p.get("begin_time")));
        s.addProperty("endTime", num(p.get("end_time")));
        s.addProperty("isFullday", (int) num(p.get("is_fullday")));
        s.addProperty("isPublic", (int) num(p.get("is_public")));
        s.addProperty("isConfirm", (int) num(p.get("is_confirm")));
        s.addProperty("isRemind", (int) num(p.get("is_remind")));
        s.add("remindData", p.containsKey("remind_data") ? json(p.get("remind_data")) : new JsonArray());
        s.addProperty("isRepeat", (int) num(p.get("is_repeat")));
        s.addProperty("repeatType", p.get("repeat_type") == null ? "" : p.get("repeat_type").toString());
        s.addProperty("repeatEndValue", num(p.get("repeat_end_value")));
        s.addProperty("groupId", p.get("group_id") == null ? "" : p.get("group_id").toString());
        JsonArray recv = json(p.get("recv")).getAsJsonArray();
        for (JsonElement e : recv) {
            JsonObject r = e.getAsJsonObject();
            boolean confirmed = hasId(s, "recv", QDServer.str(r, "id")) && confirmedBy(s, QDServer.str(r, "id"));
            r.addProperty("isConfirm", confirmed ? 1 : 0);
        }
        s.add("recv", recv);
    }

    private boolean confirmedBy(JsonObject s, String uid) {
        for (JsonElement e : s.getAsJsonArray("recv")) {
            if (QDServer.str(e.getAsJsonObject(), "id").equals(uid)) {
                return QDServer.num(e.getAsJsonObject(), "isConfirm") == 1;
            }
        }
        return false;
    }

    public void createSchedule(Map<String, Object> params, QDResultCallBack<QDSchedule> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject s = new JsonObject();
        s.add("creator", person(uid));
        fillSchedule(s, params);
        server().add("schedules", s);
        client().success(callBack, toSchedule(s));
    }

    public void updateSchedule(Map<String, Object> params, QDResultCallBack<QDSchedule> callBack) {
        JsonObject s = schedule(String.valueOf(params.get("id")), callBack);
        if (s == null) {
            return;
        }
        if (!QDServer.str(s.getAsJsonObject("creator"), "id").equals(client().self())) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        fillSchedule(s, params);
        client().success(callBack, toSchedule(s));
    }

    /** The creator deletes the schedule; a recipient only drops it from their own list. */
    public void deleteSchedule(String id, int type, long time, QDResultCallBack callBack) {
        JsonObject s = schedule(id, callBack);
        if (s == null) {
            return;
        }
        String uid = client().self();
        if (QDServer.str(s.getAsJsonObject("creator"), "id").equals(uid)) {
            server().remove("schedules", id);
        } else {
            JsonArray recv = s.getAsJsonArray("recv");
            for (int i = recv.size() - 1; i >= 0; i--) {
                if (QDServer.str(recv.get(i).getAsJsonObject(), "id").equals(uid)) {
                    recv.remove(i);
                }
            }
        }
        client().success(callBack, (Object) id);
    }

    /** A recipient confirms that they take part. */
    public void confirmSchedule(String id, String reason, String extra, QDResultCallBack callBack) {
        JsonObject s = schedule(id, callBack);
        if (s == null) {
            return;
        }
        String uid = client().self();
        if (!hasId(s, "recv", uid)) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        for (JsonElement e : s.getAsJsonArray("recv")) {
            if (QDServer.str(e.getAsJsonObject(), "id").equals(uid)) {
                e.getAsJsonObject().addProperty("isConfirm", 1);
            }
        }
        client().success(callBack, (Object) id);
    }

    /** Reminds recipients: {"id": schedule id, "users": "[ids]"}. */
    public void tipSchedule(String json, QDResultCallBack callBack) {
        JsonObject body = JsonParser.parseString(json).getAsJsonObject();
        JsonObject s = schedule(QDServer.str(body, "id"), callBack);
        if (s == null) {
            return;
        }
        JsonObject tip = new JsonObject();
        tip.addProperty("schedule", QDServer.str(body, "id"));
        tip.addProperty("from", client().self());
        tip.add("users", json(QDServer.str(body, "users")));
        tip.addProperty("time", System.currentTimeMillis() / 1000);
        server().add("scheduleTips", tip);
        client().success(callBack, (Object) QDServer.str(body, "id"));
    }

    // Comments on schedules (m_type 1) and other items

    public void getComments(int type, String targetId, QDResultCallBack<List<QDComment>> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        List<QDComment> out = new ArrayList<>();
        for (JsonObject c : server().filter("comments", "target", type + ":" + targetId)) {
            out.add(QDClient.bean(c, QDComment.class));
        }
        client().success(callBack, out);
    }

    public void createComment(Map<String, Object> params, QDResultCallBack<QDComment> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("target", num(params.get("m_type")) + ":" + params.get("m_id"));
        c.addProperty("creatorId", uid);
        c.addProperty("creatorName", QDServer.str(server().user(uid), "name"));
        c.addProperty("content", String.valueOf(params.get("intro")));
        c.add("ats", json(params.get("ats")));
        c.add("attachs", json(params.get("attachs")));
        c.addProperty("createTime", System.currentTimeMillis() / 1000);
        server().add("comments", c);
        client().success(callBack, QDClient.bean(c, QDComment.class));
    }

    public void deleteComment(String id, QDResultCallBack callBack) {
        JsonObject c = server().find("comments", id);
        if (uid(callBack) == null) {
            return;
        }
        if (c == null || !QDServer.str(c, "creatorId").equals(client().self())) {
            client().error(callBack, QDServer.MSG_DENIED);
            return;
        }
        server().remove("comments", id);
        client().success(callBack, (Object) id);
    }

    // Inbox: items that apps put in front of a user

    /**
     * A JSON array of the user's items with this status whose text holds the key, a page of 20:
     * {gid, app, status, create_time, msg}, msg being the app message as a JSON string whose
     * body.extdata carries the item (header, body, target) encoded.
     */
    public void getInboxList(String key, int status, int page, int flag, QDResultCallBack<String> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject i : server().filter("inbox", "owner", uid)) {
            if (QDServer.num(i, "status") == status && i.get("item").toString().toLowerCase(Locale.ROOT).contains(k)) {
                found.add(i);
            }
        }
        JsonArray out = new JsonArray();
        for (int n = Math.max(0, (page - 1) * PAGE); n < Math.min(found.size(), page * PAGE); n++) {
            JsonObject i = found.get(n);
            JsonObject body = new JsonObject();
            body.addProperty("extdata", QDUtil.encoderString(i.get("item").toString()));
            JsonObject msg = new JsonObject();
            msg.addProperty("app", QDServer.str(i, "app"));
            msg.add("body", body);
            JsonObject row = new JsonObject();
            for (String field : new String[]{"gid", "app", "status", "create_time"}) {
                row.add(field, i.get(field));
            }
            row.addProperty("msg", msg.toString());
            out.add(row);
        }
        client().success(callBack, out.toString());
    }

    public void setInboxStatus(String gid, int status, QDResultCallBack callBack) {
        JsonObject i = server().findBy("inbox", "gid", gid);
        if (uid(callBack) == null) {
            return;
        }
        if (i == null || !QDServer.str(i, "owner").equals(client().self())) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        i.addProperty("status", status);
        client().success(callBack, (Object) gid);
    }

    // Apps

    public void getAppList(String orgId, QDResultCallBack<List<QDSelfApp>> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        List<QDSelfApp> out = new ArrayList<>();
        for (JsonElement e : server().list("apps")) {
            out.add(QDClient.bean(e.getAsJsonObject(), QDSelfApp.class));
        }
        client().success(callBack, out);
    }

    /** Sets the apps shown on a portal showcase, "code1,code2,"; answers with the showcase. */
    public void setCustomShowcase(String showcaseId, String codes, QDResultCallBack<String> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonArray apps = new JsonArray();
        for (String code : codes.split(",")) {
            JsonObject app = server().findBy("apps", "code", code);
            if (app != null) {
                apps.add(app);
            }
        }
        String key = uid + ":" + showcaseId;
        JsonObject showcase = server().findBy("showcases", "key", key);
        if (showcase == null) {
            showcase = new JsonObject();
            showcase.addProperty("key", key);
            server().list("showcases").add(showcase);
        }
        showcase.addProperty("id", showcaseId);
        showcase.add("apps", apps);
        client().success(callBack, showcase.toString());
    }

    // Meeting rooms

    /** A JSON array of the rooms, each with its bookings ("meetings") on the day given. */
    public void getMeetingRoomList(String day, QDResultCallBack<String> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : server().list("rooms")) {
            JsonObject room = e.getAsJsonObject().deepCopy();
            JsonArray meetings = new JsonArray();
            for (JsonObject b : server().filter("bookings", "room_id", QDServer.str(room, "id"))) {
                if (QDServer.str(b, "dt").equals(day)) {
                    meetings.add(b);
                }
            }
            room.add("meetings", meetings);
            out.add(room);
        }
        client().success(callBack, out.toString());
    }

    /** Books a room for a time on a day ("HHMM" times); refused when it overlaps a booking. */
    public void bookMeetingRoom(Map<String, Object> params, QDResultCallBack<String> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        String roomId = String.valueOf(params.get("room_id"));
        String day = String.valueOf(params.get("dt"));
        String begin = String.valueOf(params.get("begin_time"));
        String end = String.valueOf(params.get("end_time"));
        if (server().find("rooms", roomId) == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        if (begin.compareTo(end) >= 0) {
            client().error(callBack, "Invalid time");
            return;
        }
        for (JsonObject b : server().filter("bookings", "room_id", roomId)) {
            if (QDServer.str(b, "dt").equals(day) && begin.compareTo(QDServer.str(b, "end_time")) < 0
                    && QDServer.str(b, "begin_time").compareTo(end) < 0) {
                client().error(callBack, "The room is taken at that time");
                return;
            }
        }
        JsonObject b = new JsonObject();
        b.addProperty("title", String.valueOf(params.get("title")));
        b.addProperty("room_id", roomId);
        b.addProperty("dt", day);
        b.addProperty("begin_time", begin);
        b.addProperty("end_time", end);
        b.addProperty("remind", num(params.get("remind")));
        b.add("users", json(params.get("users")));
        b.add("attachs", json(params.get("attachs")));
        b.addProperty("create_uid", uid);
        b.addProperty("create_uname", QDServer.str(server().user(uid), "name"));
        server().add("bookings", b);
        client().success(callBack, b.toString());
    }
}
