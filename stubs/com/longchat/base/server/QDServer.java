// Stand-in for the IM server: in-process, state seeded from seed.json.
package com.longchat.base.server;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.QDClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class QDServer {

    /** Error codes the app maps to its error_code_N strings. */
    public static final int ERR_PASSWORD = 1;
    public static final int ERR_NO_USER = 3;
    public static final String ERR_NOT_FOUND = "4";
    public static final String ERR_DENIED = "5";
    /** Texts of the manager replies that the app shows as they are. */
    public static final String MSG_NOT_FOUND = "Not found";
    public static final String MSG_DENIED = "Not allowed";

    private static final String STATE = "state.json";

    private final JsonObject db;
    private final File store;
    private long seq;

    /** Starts from the state kept by an earlier run in this app's files dir, else from the seed. */
    public QDServer(Context context) {
        store = new File(context.getFilesDir(), "server");
        new File(store, "files").mkdirs();
        File state = new File(store, STATE);
        try (InputStream in = state.isFile() ? new FileInputStream(state) : QDServer.class.getResourceAsStream("seed.json")) {
            db = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("server state", e);
        }
    }

    /** Keeps the state, as a server outlives the app. */
    public synchronized void save() {
        try (OutputStream out = new FileOutputStream(new File(store, STATE))) {
            out.write(db.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("server state", e);
        }
    }

    public synchronized JsonObject root() {
        return db;
    }

    public synchronized JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    public synchronized JsonObject find(String name, String id) {
        return findBy(name, "id", id);
    }

    public synchronized JsonObject findBy(String name, String key, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (value != null && o.has(key) && value.equals(str(o, key))) {
                return o;
            }
        }
        return null;
    }

    public synchronized List<JsonObject> filter(String name, String key, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || (o.has(key) && str(o, key).equals(value))) {
                out.add(o);
            }
        }
        return out;
    }

    public synchronized JsonObject add(String name, JsonObject o) {
        if (!o.has("id")) {
            o.addProperty("id", newId(name.substring(0, 1)));
        }
        list(name).add(o);
        return o;
    }

    public synchronized boolean remove(String name, String id) {
        JsonObject o = find(name, id);
        return o != null && list(name).remove(o);
    }

    public synchronized String newId(String prefix) {
        return prefix + System.currentTimeMillis() + "" + (++seq);
    }

    public synchronized long nextNum() {
        return ++seq;
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsInt();
    }

    public static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                out.add(e.getAsString());
            }
        }
        return out;
    }

    public static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) {
            a.add(v);
        }
        return a;
    }

    // Users and the organisation

    public JsonObject user(String id) {
        return find("users", id);
    }

    /** The user who signs in with this account or mobile, checked against password or token. */
    public synchronized int checkLogin(String account, String secret) {
        JsonObject u = findBy("users", "account", account);
        if (u == null) {
            u = findBy("users", "mobile", account);
        }
        if (u == null) {
            return ERR_NO_USER;
        }
        boolean ok = str(u, "password").equals(secret)
                || (!str(u, "token").isEmpty() && str(u, "token").equals(secret));
        return ok ? 0 : ERR_PASSWORD;
    }

    public synchronized JsonObject userByLogin(String account) {
        JsonObject u = findBy("users", "account", account);
        return u != null ? u : findBy("users", "mobile", account);
    }

    /** "c1,Company/d2,Dept/d3,Sub" (id and name from the company down) for each department of the user, joined by "|". */
    public synchronized String deptInfo(JsonObject u) {
        JsonObject dept = find("depts", str(u, "dept"));
        if (dept == null) {
            return "";
        }
        String path = str(dept, "id") + "," + str(dept, "name");
        JsonObject parent = find("depts", str(dept, "pid"));
        while (parent != null) {
            path = str(parent, "id") + "," + str(parent, "name") + "/" + path;
            parent = find("depts", str(parent, "pid"));
        }
        JsonObject company = db.getAsJsonObject("company");
        return str(company, "id") + "," + str(company, "name") + "/" + path;
    }

    /** Level info in the app's "companyId,level" form: the unit colleagues share, as in deptInfo. */
    public String levelInfo(JsonObject u) {
        return str(db.getAsJsonObject("company"), "id") + "," + str(u, "level");
    }

    /** Users of a department and its sub-departments. */
    public synchronized int countUsers(String deptId) {
        int n = filter("users", "dept", deptId).size();
        for (JsonObject d : filter("depts", "pid", deptId)) {
            n += countUsers(str(d, "id"));
        }
        return n;
    }

    // Friends

    public synchronized List<String> friendsOf(String uid) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : list("friends")) {
            JsonArray pair = e.getAsJsonArray();
            if (pair.get(0).getAsString().equals(uid)) {
                out.add(pair.get(1).getAsString());
            } else if (pair.get(1).getAsString().equals(uid)) {
                out.add(pair.get(0).getAsString());
            }
        }
        return out;
    }

    public synchronized void setFriends(String a, String b, boolean on) {
        JsonArray friends = list("friends");
        for (int i = friends.size() - 1; i >= 0; i--) {
            JsonArray pair = friends.get(i).getAsJsonArray();
            String x = pair.get(0).getAsString(), y = pair.get(1).getAsString();
            if ((x.equals(a) && y.equals(b)) || (x.equals(b) && y.equals(a))) {
                friends.remove(i);
            }
        }
        if (on) {
            JsonArray pair = new JsonArray();
            pair.add(a);
            pair.add(b);
            friends.add(pair);
        }
    }

    // Groups

    public synchronized List<JsonObject> groupsOf(String uid) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : list("groups")) {
            if (strings(e.getAsJsonObject(), "members").contains(uid)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** 2 owner, 1 manager, 0 member, -1 not in the group. */
    public synchronized int role(JsonObject group, String uid) {
        if (str(group, "owner").equals(uid)) {
            return 2;
        }
        if (strings(group, "managers").contains(uid)) {
            return 1;
        }
        return strings(group, "members").contains(uid) ? 0 : -1;
    }

    public synchronized void setIn(JsonObject o, String key, String value, boolean on) {
        List<String> values = strings(o, key);
        values.remove(value);
        if (on) {
            values.add(value);
        }
        o.add(key, array(values));
    }

    // Messages from other users: stored, then pushed to the client only when asked

    /** A text message from one user to a user or a group (toId is either), pushed to the client. */
    public JsonObject deliver(String fromId, String toId, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "text");
        m.addProperty("text", text);
        m.addProperty("subject", text);
        return deliver(fromId, toId, m);
    }

    /** Stores a message (QDMessage fields) sent by another user and pushes it to the client; ctype 4 keeps it secret. */
    public JsonObject deliver(String fromId, String toId, JsonObject m) {
        JsonObject from = user(fromId);
        JsonObject group = find("groups", toId);
        m.addProperty("from", fromId);
        m.addProperty("to", toId);
        m.addProperty("group", group != null);
        m.addProperty("ctype", group != null ? 1 : num(m, "ctype"));
        m.addProperty("senderAccount", fromId);
        m.addProperty("senderName", str(from, "name"));
        m.addProperty("senderInfo", senderInfo(from));
        m.addProperty("groupId", group != null ? toId : "");
        m.addProperty("groupName", str(group, "name"));
        m.addProperty("receiverAccount", group != null ? "" : toId);
        m.addProperty("receiverName", str(user(toId), "name"));
        return store(m);
    }

    /** Application appCode sends toId a card (header, body and target, as its inbox items). */
    public JsonObject appMessage(String appCode, String toId, JsonObject item) {
        JsonObject m = new JsonObject();
        m.addProperty("type", "app");
        m.addProperty("from", appCode);
        m.addProperty("to", toId);
        m.addProperty("group", false);
        m.addProperty("ctype", 3);
        m.addProperty("senderAccount", appCode);
        m.addProperty("senderName", str(findBy("apps", "code", appCode), "name"));
        m.addProperty("receiverAccount", toId);
        m.addProperty("subject", item.getAsJsonArray("header").get(0).getAsJsonObject().get("title").getAsString());
        m.addProperty("extData", item.toString());
        return store(m);
    }

    /** Keeps message m with its id, number and time, and pushes it to the client. */
    private JsonObject store(JsonObject m) {
        synchronized (this) {
            String id = guid();
            m.addProperty("id", id);
            m.addProperty("msgId", id);
            m.addProperty("cid", guid());
            m.addProperty("msgNum", nextNum());
            m.addProperty("createTime", System.currentTimeMillis() * 1000L);
            m.add("readBy", new JsonArray());
            list("messages").add(m);
            save();
        }
        QDClient.getInstance().receive(m);
        return m;
    }

    /** A user asks to be friends with toId, or to join group toId; the client hears of it. */
    public JsonObject apply(String fromId, String toId, String validation) {
        JsonObject a = new JsonObject();
        a.addProperty("from", fromId);
        a.addProperty("to", toId);
        a.addProperty("type", find("groups", toId) != null ? 1 : 0);
        a.addProperty("validation", validation);
        a.addProperty("status", 0);
        a.addProperty("createTime", System.currentTimeMillis() / 1000);
        add("applies", a);
        save();
        QDClient.getInstance().receiveApply(a);
        return a;
    }

    /** readerId reads the chat holding msgId up to that message; its sender's client hears of it. */
    public void read(String readerId, String msgId) {
        JsonObject last = find("messages", msgId);
        if (last == null) {
            return;
        }
        synchronized (this) {
            boolean group = last.get("group").getAsBoolean();
            long before = last.get("createTime").getAsLong();
            for (JsonElement e : list("messages")) {
                JsonObject m = e.getAsJsonObject();
                boolean same = group ? m.get("group").getAsBoolean() && str(m, "to").equals(str(last, "to"))
                        : str(m, "from").equals(str(last, "from")) && str(m, "to").equals(str(last, "to"));
                if (same && m.get("createTime").getAsLong() <= before && !str(m, "from").equals(readerId)) {
                    setIn(m, "readBy", readerId, true);
                }
            }
            save();
        }
        QDClient.getInstance().receiveRead(last, readerId);
    }

    /** fromId sends toId a command ("writing" while typing), kept for toId, whose client hears of it. */
    public JsonObject command(String fromId, String toId, String cmd) {
        JsonObject c = new JsonObject();
        c.addProperty("from", fromId);
        c.addProperty("to", toId);
        c.addProperty("cmd", cmd);
        c.addProperty("time", System.currentTimeMillis());
        add("commands", c);
        save();
        QDClient.getInstance().receiveCmd(c);
        return c;
    }

    /** The sender of msgId withdraws it; the other side's client hears of it. */
    public void revoke(String msgId) {
        JsonObject m = find("messages", msgId);
        if (m != null) {
            remove("messages", msgId);
            save();
            QDClient.getInstance().receiveRevoke(m);
        }
    }

    /** A notice from the administrators to everyone; a logged-in client shows it at once. */
    public JsonObject broadcast(String subject, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("msgId", guid());
        m.addProperty("type", "notice");
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        m.addProperty("createTime", System.currentTimeMillis() * 1000L);
        add("broadcasts", m);
        save();
        QDClient.getInstance().receiveNotice(m);
        return m;
    }

    /** What a message tells of its sender: {"name","avatar"}. */
    public static String senderInfo(JsonObject user) {
        JsonObject info = new JsonObject();
        info.addProperty("name", str(user, "name"));
        info.addProperty("avatar", str(user, "avatar"));
        return info.toString();
    }

    // Files: bytes kept under the app's files dir (server/files), named by id

    public File stored(String id) {
        return new File(store, "files/" + id.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public synchronized String putFile(File source) throws IOException {
        String id = newId("f");
        copy(source, stored(id));
        return id;
    }

    /** The file id in a url the stand-in handed out ("files/ID/name" or "files/ID"). */
    public static String fileId(String url) {
        int i = url == null ? -1 : url.lastIndexOf("files/");
        if (i < 0) {
            return url;
        }
        String rest = url.substring(i + 6);
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    public static String fileUrl(String id, String name) {
        return "files/" + id + "/" + name;
    }

    public static void copy(File from, File to) throws IOException {
        if (to.getParentFile() != null) {
            to.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }

    public static String guid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
