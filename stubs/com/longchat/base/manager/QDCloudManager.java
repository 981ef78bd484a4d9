// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.http.QDGson;
import com.longchat.base.server.QDServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The cloud disk: a personal root per user and the company roots, with folders, files and shares.
 * Folders and files are kept in the app's JSON shape (root_id, folder_id or pid, create_uid, ...).
 */
public class QDCloudManager extends QDManagerBase {
    private static final QDCloudManager INSTANCE = new QDCloudManager();

    public static QDCloudManager getInstance() {
        return INSTANCE;
    }

    /** The user's personal root, made on first use. */
    private JsonObject personalRoot(String uid) {
        JsonObject root = server().findBy("cloudRoots", "owner", uid);
        if (root == null) {
            root = new JsonObject();
            root.addProperty("name", QDServer.str(server().user(uid), "name"));
            root.addProperty("owner", uid);
            root.addProperty("power", 0);
            server().add("cloudRoots", root);
        }
        return root;
    }

    /** A root this user may use: their own or a company one. */
    private JsonObject root(String rootId, String uid) {
        JsonObject root = server().find("cloudRoots", rootId);
        if (root == null || (root.has("owner") && !QDServer.str(root, "owner").equals(uid))) {
            return null;
        }
        return root;
    }

    /** The signed-in user if rootId is a root they may use; else null, after telling callBack. */
    private String rootUser(String rootId, QDResultCallBack<?> callBack) {
        String uid = uid(callBack);
        if (uid != null && root(rootId, uid) == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return null;
        }
        return uid;
    }

    private JsonObject stamp(JsonObject o, String uid) {
        o.addProperty("create_uid", uid);
        o.addProperty("create_uname", QDServer.str(server().user(uid), "name"));
        o.addProperty("create_time", System.currentTimeMillis() / 1000);
        return o;
    }

    private JsonObject listing(String rootId, String folderId) {
        JsonArray folders = new JsonArray();
        JsonArray files = new JsonArray();
        for (JsonObject f : server().filter("cloudFolders", "root_id", rootId)) {
            if (QDServer.str(f, "pid").equals(folderId)) {
                folders.add(f);
            }
        }
        for (JsonObject f : server().filter("cloudFiles", "root_id", rootId)) {
            if (QDServer.str(f, "folder_id").equals(folderId)) {
                files.add(f);
            }
        }
        JsonObject out = new JsonObject();
        out.add("folders", folders);
        out.add("files", files);
        return out;
    }

    public void getPersonCloud(QDResultCallBack<JsonObject> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject root = personalRoot(uid);
        JsonObject out = listing(QDServer.str(root, "id"), "");
        out.add("root", root);
        client().success(callBack, out);
    }

    public void getCompanyCloud(QDResultCallBack<JsonArray> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : server().list("cloudRoots")) {
            if (!e.getAsJsonObject().has("owner")) {
                out.add(e);
            }
        }
        client().success(callBack, out);
    }

    public void getFolderList(String rootId, String folderId, int page, QDResultCallBack<JsonObject> callBack) {
        String uid = rootUser(rootId, callBack);
        if (uid == null) {
            return;
        }
        client().success(callBack, listing(rootId, folderId == null ? "" : folderId));
    }

    public void createFolder(String rootId, String folderId, String name, QDResultCallBack<JsonObject> callBack) {
        String uid = rootUser(rootId, callBack);
        if (uid == null) {
            return;
        }
        String pid = folderId == null ? "" : folderId;
        for (JsonObject f : server().filter("cloudFolders", "root_id", rootId)) {
            if (QDServer.str(f, "pid").equals(pid) && QDServer.str(f, "name").equals(name)) {
                client().error(callBack, "A folder with that name exists");
                return;
            }
        }
        JsonObject folder = stamp(new JsonObject(), uid);
        folder.addProperty("name", name);
        folder.addProperty("root_id", rootId);
        folder.addProperty("pid", pid);
        server().add("cloudFolders", folder);
        client().success(callBack, folder);
    }

    /** An entry of `kind` ("cloudFolders"/"cloudFiles") in a root this user may change. */
    private JsonObject entry(String kind, String id, QDResultCallBack<?> callBack) {
        String uid = uid(callBack);
        JsonObject o = uid == null ? null : server().find(kind, id);
        if (uid != null && (o == null || root(QDServer.str(o, "root_id"), uid) == null)) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return null;
        }
        return o;
    }

    public void renameFolder(String id, String name, QDResultCallBack callBack) {
        JsonObject o = entry("cloudFolders", id, callBack);
        if (o != null) {
            o.addProperty("name", name);
            client().success(callBack, o);
        }
    }

    public void renameFile(String id, String name, QDResultCallBack callBack) {
        JsonObject o = entry("cloudFiles", id, callBack);
        if (o != null) {
            o.addProperty("name", name);
            client().success(callBack, o);
        }
    }

    public void deleteFile(String id, QDResultCallBack callBack) {
        if (entry("cloudFiles", id, callBack) != null) {
            server().remove("cloudFiles", id);
            client().success(callBack, (Object) id);
        }
    }

    /** Deletes the folder with everything in it. */
    public void deleteFolder(String id, QDResultCallBack callBack) {
        if (entry("cloudFolders", id, callBack) != null) {
            removeFolder(id);
            client().success(callBack, (Object) id);
        }
    }

    private void removeFolder(String id) {
        for (JsonObject f : server().filter("cloudFolders", "pid", id)) {
            removeFolder(QDServer.str(f, "id"));
        }
        for (JsonObject f : server().filter("cloudFiles", "folder_id", id)) {
            server().list("cloudFiles").remove(f);
        }
        server().remove("cloudFolders", id);
    }

    /** A file entry for bytes the server already keeps under fileId. */
    public JsonObject addFile(String rootId, String folderId, String name, long size, String md5, String fileId) {
        JsonObject f = stamp(new JsonObject(), client().self());
        f.addProperty("name", name);
        f.addProperty("root_id", rootId);
        f.addProperty("folder_id", folderId == null ? "" : folderId);
        f.addProperty("size", size);
        f.addProperty("md5", md5);
        f.addProperty("file_id", fileId);
        f.addProperty("url_original", QDServer.fileUrl(fileId, name));
        return server().add("cloudFiles", f);
    }

    /** Instant upload: succeeds only when the server already has bytes with this md5. */
    public void checkFileIsInRemote(Map<String, String> params, QDResultCallBack<JsonObject> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject known = server().findBy("cloudFiles", "md5", params.get("md5"));
        if (known == null || root(params.get("root_id"), uid) == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        // Already in this folder: the entry there is the answer, and nothing new is listed.
        for (JsonObject f : server().filter("cloudFiles", "md5", params.get("md5"))) {
            if (QDServer.str(f, "root_id").equals(params.get("root_id")) && QDServer.str(f, "folder_id").equals(params.get("folder_id"))) {
                client().success(callBack, f);
                return;
            }
        }
        client().success(callBack, addFile(params.get("root_id"), params.get("folder_id"), params.get("name"),
                Long.parseLong(params.get("size")), params.get("md5"), QDServer.str(known, "file_id")));
    }

    /** Joins the chunks uploaded for md5 into one file and lists it in the folder. */
    public void mergeChunkFile(String rootId, String folderId, String name, String md5, long size, QDResultCallBack<JsonObject> callBack) {
        String uid = rootUser(rootId, callBack);
        if (uid == null) {
            return;
        }
        List<JsonObject> chunks = server().filter("cloudChunks", "md5", md5);
        chunks.sort((a, b) -> QDServer.num(a, "chunk") - QDServer.num(b, "chunk"));
        String fileId = server().newId("f");
        File merged = server().stored(fileId);
        try (FileOutputStream out = new FileOutputStream(merged)) {
            for (JsonObject c : chunks) {
                out.write(Files.readAllBytes(server().stored(QDServer.str(c, "file_id")).toPath()));
            }
        } catch (IOException e) {
            client().error(callBack, "Merge failed");
            return;
        }
        if (merged.length() != size) {
            merged.delete();
            client().error(callBack, "Merge failed");
            return;
        }
        for (JsonObject c : chunks) {
            server().list("cloudChunks").remove(c);
        }
        client().success(callBack, addFile(rootId, folderId, name, size, md5, fileId));
    }

    /** Lists a file that was sent in a chat (its url) in a cloud folder. */
    public void saveToCloud(String rootId, String folderId, String name, long size, CharSequence url, QDResultCallBack callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        String fileId = QDServer.fileId(url == null ? null : url.toString());
        if (root(rootId, uid) == null || fileId == null || !server().stored(fileId).isFile()) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        client().success(callBack, addFile(rootId, folderId, name, size, "", fileId));
    }

    /** Files in the user's roots whose name holds the key. */
    public void searchCloudFile(String key, QDResultCallBack<JsonArray> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        String k = key == null ? "" : key.toLowerCase(Locale.ROOT);
        JsonArray out = new JsonArray();
        for (JsonElement e : server().list("cloudFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (root(QDServer.str(f, "root_id"), uid) != null && QDServer.str(f, "name").toLowerCase(Locale.ROOT).contains(k)) {
                out.add(f);
            }
        }
        client().success(callBack, out);
    }

    /** Remembers a file the user opened, newest first. */
    public void addRecentFile(String id, String rootId, String folderId) {
        String uid = client().self();
        if (uid == null) {
            return;
        }
        JsonArray recent = server().list("cloudRecent");
        for (int i = recent.size() - 1; i >= 0; i--) {
            JsonObject r = recent.get(i).getAsJsonObject();
            if (QDServer.str(r, "user").equals(uid) && QDServer.str(r, "file").equals(id)) {
                recent.remove(i);
            }
        }
        JsonObject r = new JsonObject();
        r.addProperty("user", uid);
        r.addProperty("file", id);
        r.addProperty("root_id", rootId);
        r.addProperty("folder_id", folderId);
        r.addProperty("time", System.currentTimeMillis() / 1000);
        recent.add(r);
    }

    // Shares

    private JsonElement users(Object value) {
        return value instanceof String ? JsonParser.parseString((String) value) : QDGson.getGson().toJsonTree(value);
    }

    public void shareFile(Map<String, Object> params, QDResultCallBack callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject file = server().find("cloudFiles", String.valueOf(params.get("obj_id")));
        if (file == null || root(QDServer.str(file, "root_id"), uid) == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        JsonObject share = stamp(new JsonObject(), uid);
        share.addProperty("root_id", QDServer.str(file, "root_id"));
        share.addProperty("obj_type", String.valueOf(params.get("obj_type")));
        share.addProperty("obj_id", QDServer.str(file, "id"));
        share.addProperty("obj_name", QDServer.str(file, "name"));
        share.addProperty("expire_time", Long.parseLong(String.valueOf(params.get("expire_time"))));
        share.add("users", users(params.get("users")));
        server().add("cloudShares", share);
        client().success(callBack, share);
    }

    /** Changes the users and expiry of the share of the file obj_id. */
    public void updateShare(Map<String, Object> params, QDResultCallBack callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonObject share = params.containsKey("id") ? server().find("cloudShares", String.valueOf(params.get("id")))
                : server().findBy("cloudShares", "obj_id", String.valueOf(params.get("obj_id")));
        if (share == null || !QDServer.str(share, "create_uid").equals(uid)) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        share.addProperty("expire_time", Long.parseLong(String.valueOf(params.get("expire_time"))));
        share.add("users", users(params.get("users")));
        client().success(callBack, share);
    }

    public void getShareDetail(String shareId, QDResultCallBack<JsonObject> callBack) {
        if (uid(callBack) == null) {
            return;
        }
        JsonObject share = server().find("cloudShares", shareId);
        if (share == null) {
            client().error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        client().success(callBack, share);
    }

    /** Type 0: the shares this user made; 1: the shares made to this user that have not expired. */
    public void getShareList(int type, QDResultCallBack<JsonArray> callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : server().list("cloudShares")) {
            JsonObject share = e.getAsJsonObject();
            boolean mine = QDServer.str(share, "create_uid").equals(uid);
            boolean toMe = false;
            for (JsonElement user : share.getAsJsonArray("users")) {
                toMe |= QDServer.str(user.getAsJsonObject(), "id").equals(uid);
            }
            if (type == 0 ? mine : toMe && share.get("expire_time").getAsLong() * 1000 > System.currentTimeMillis()) {
                out.add(share);
            }
        }
        client().success(callBack, out);
    }

    /** Ends the given shares of this user. */
    public void cancelShare(List<String> shareIds, QDResultCallBack callBack) {
        String uid = uid(callBack);
        if (uid == null) {
            return;
        }
        for (String id : shareIds) {
            JsonObject share = server().find("cloudShares", id);
            if (share != null && QDServer.str(share, "create_uid").equals(uid)) {
                server().remove("cloudShares", id);
            }
        }
        client().success(callBack, null);
    }
}
