// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDBaseEntity;
import com.longchat.base.server.QDServer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/** Attendance: clock-in groups (a place and a radius) and clock-in records. */
public class QDSignManager extends QDManagerBase {
    private static final QDSignManager INSTANCE = new QDSignManager();

    public static QDSignManager getInstance() {
        return INSTANCE;
    }

    /** The user's clock-in groups, with the server's time to compare against the phone's. */
    public void getClockGroupList(QDResultCallBack<QDBaseEntity> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonArray groups = new JsonArray();
        for (JsonElement e : server().list("signGroups")) {
            if (QDServer.strings(e.getAsJsonObject(), "members").contains(uid)) {
                groups.add(e);
            }
        }
        QDBaseEntity entity = new QDBaseEntity();
        entity.setStatus(1);
        entity.setTime(System.currentTimeMillis());
        entity.setData(groups);
        client().success(callBack, entity);
    }

    private static String day(long seconds) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date(seconds * 1000L));
    }

    private JsonArray records(String groupId, String userId, String date) {
        JsonArray out = new JsonArray();
        for (JsonObject r : server().filter("signRecords", "user_id", userId)) {
            if ((groupId == null || QDServer.str(r, "group_id").equals(groupId))
                    && day(r.get("create_time").getAsLong()).equals(date)) {
                out.add(r);
            }
        }
        return out;
    }

    /** {"list":[...]}: the user's records in the group on a day (yyyyMMdd). */
    public void getGroupRecordList(String groupId, String date, QDResultCallBack<String> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject out = new JsonObject();
        out.add("list", records(groupId, uid, date));
        client().success(callBack, out.toString());
    }

    /** [{"user":{id,name,avatar},"sign_list":[...]}] for one user's day (yyyyMMdd). */
    public void getSignRecordList(String date, String userId, boolean isNew, QDResultCallBack<String> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        JsonArray out = new JsonArray();
        JsonObject u = server().user(userId);
        JsonArray list = u == null ? new JsonArray() : records(null, userId, date);
        if (list.size() > 0) {
            JsonObject user = new JsonObject();
            user.addProperty("id", userId);
            user.addProperty("name", QDServer.str(u, "name"));
            user.addProperty("avatar", QDServer.str(u, "avatar"));
            JsonObject item = new JsonObject();
            item.add("user", user);
            item.add("sign_list", list);
            out.add(item);
        }
        client().success(callBack, out.toString());
    }

    /** One record, with the name of its group ("group_name"). */
    public void getSignDetail(String signId, boolean isNew, QDResultCallBack<String> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        JsonObject r = server().find("signRecords", signId);
        if (r == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        JsonObject out = r.deepCopy();
        JsonObject group = server().find("signGroups", QDServer.str(r, "group_id"));
        out.addProperty("group_name", group == null ? "" : QDServer.str(group, "name"));
        client().success(callBack, out.toString());
    }

    /** Records a clock-in at a place; refused outside the group's radius (area_limit, metres). */
    public void recordAdd(Map<String, Object> params, QDResultCallBack<String> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject group = server().find("signGroups", String.valueOf(params.get("group_id")));
        if (group == null || !QDServer.strings(group, "members").contains(uid)) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        double lat = ((Number) params.get("latitude")).doubleValue();
        double lng = ((Number) params.get("longitude")).doubleValue();
        double limit = group.has("area_limit") ? group.get("area_limit").getAsDouble() : 50;
        if (AMapUtils.calculateLineDistance(new LatLng(lat, lng),
                new LatLng(group.get("latitude").getAsDouble(), group.get("longitude").getAsDouble())) > limit) {
            client().error(callBack, "Too far from the clock-in place");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("group_id", QDServer.str(group, "id"));
        r.addProperty("user_id", uid);
        r.addProperty("user_name", QDServer.str(server().user(uid), "name"));
        r.addProperty("latitude", lat);
        r.addProperty("longitude", lng);
        r.addProperty("area", String.valueOf(params.get("area")));
        r.addProperty("note", params.get("note") == null ? "" : params.get("note").toString());
        r.addProperty("create_time", System.currentTimeMillis() / 1000);
        server().add("signRecords", r);
        client().success(callBack, r.toString());
    }
}
