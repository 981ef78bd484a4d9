// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.http;

import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.bean.QDFileBody;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.callback.QDFileDownLoadCallBack;
import com.longchat.base.manager.QDManagerBase;
import com.longchat.base.model.QDFileModel;
import com.longchat.base.server.QDServer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QDFileManager extends QDManagerBase {
    private static final QDFileManager INSTANCE = new QDFileManager();

    /** Upload listeners of chat message views, by message id. */
    private final Map<String, QDFileCallBack<QDFileBody>> uploadCallBacks = new HashMap<>();

    public static QDFileManager getInstance() {
        return INSTANCE;
    }

    public void addUploadCallBack(CharSequence msgId, QDFileCallBack<QDFileBody> callBack) {
        uploadCallBacks.put(msgId.toString(), callBack);
    }

    /** Keeps the bytes on the server; null (after telling the callback) when that fails. */
    String put(final File file, final QDFileCallBack<?> callBack) {
        try {
            if (client().self() == null || !file.isFile()) {
                throw new IOException("no file");
            }
            return server().putFile(file);
        } catch (IOException e) {
            final String path = file.getPath();
            client().post(new Runnable() {
                public void run() {
                    callBack.onUploadFailed(path);
                }
            });
            return null;
        }
    }

    <T> void done(final QDFileCallBack<T> callBack, final String key, final T result) {
        client().post(new Runnable() {
            public void run() {
                callBack.onUploading(key, 100);
                callBack.onUploadSuccess(result);
            }
        });
    }

    /** An upload for an avatar, a task or comment attachment, or a group file (type "group"). */
    public void uploadFile(File file, Map<String, String> params, QDFileCallBack<QDFileModel> callBack) {
        String id = put(file, callBack);
        if (id == null) {
            return;
        }
        String name = params.containsKey("name") ? params.get("name") : file.getName();
        JsonObject f = new JsonObject();
        f.addProperty("gid", id);
        f.addProperty("name", name);
        f.addProperty("url", QDServer.fileUrl(id, name));
        f.addProperty("size", file.length());
        f.addProperty("createTime", System.currentTimeMillis() / 1000);
        f.addProperty("createUaccount", client().self());
        f.addProperty("createUname", QDServer.str(server().user(client().self()), "name"));
        if ("group".equals(params.get("type"))) {
            f.addProperty("groupId", params.get("group_id"));
            server().list("groupFiles").add(f);
        }
        done(callBack, file.getPath(), QDClient.bean(f, QDFileModel.class));
    }

    /** The file of a chat message; the message's own view hears the result too. */
    public void uploadMsgFile(CharSequence msgId, File file, Map<String, String> params, QDFileCallBack<QDFileBody> callBack) {
        String id = put(file, callBack);
        if (id != null) {
            QDFileBody body = body(id, file, params);
            if ("1".equals(params.get("is_thumb"))) {
                body.setThumbUrl(body.getUrl());
            }
            finish(msgId.toString(), callBack, body);
        }
    }

    public void uploadVideoFile(CharSequence msgId, File thumb, File file, Map<String, String> params, QDFileCallBack<QDFileBody> callBack) {
        String id = put(file, callBack);
        String thumbId = id == null ? null : put(thumb, callBack);
        if (thumbId != null) {
            QDFileBody body = body(id, file, params);
            body.setThumbUrl(QDServer.fileUrl(thumbId, thumb.getName()));
            finish(msgId.toString(), callBack, body);
        }
    }

    private QDFileBody body(String id, File file, Map<String, String> params) {
        String name = params.containsKey("name") ? params.get("name") : file.getName();
        QDFileBody body = new QDFileBody();
        body.setId(id);
        body.setName(name);
        body.setUrl(QDServer.fileUrl(id, name));
        body.setSize(file.length());
        if (params.containsKey("duration")) {
            body.setDuration((int) Double.parseDouble(params.get("duration")));
        }
        return body;
    }

    private void finish(String msgId, QDFileCallBack<QDFileBody> callBack, QDFileBody body) {
        done(callBack, msgId, body);
        QDFileCallBack<QDFileBody> view = uploadCallBacks.remove(msgId);
        if (view != null && view != callBack) {
            done(view, msgId, body);
        }
    }

    /** Copies the bytes behind a url the stand-in handed out to localPath. */
    public void downloadFile(final String localPath, final String url, final QDFileDownLoadCallBack callBack) {
        File stored = server() == null ? null : server().stored(QDServer.fileId(url));
        boolean ok = false;
        if (stored != null && stored.isFile()) {
            try {
                QDServer.copy(stored, new File(localPath));
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
        }
        final boolean success = ok;
        client().post(new Runnable() {
            public void run() {
                if (success) {
                    callBack.onDownLoading(100);
                    callBack.onDownLoadSuccess(localPath);
                } else {
                    callBack.onDownLoadFailed(url);
                }
            }
        });
    }
}
