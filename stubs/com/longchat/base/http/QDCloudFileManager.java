// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.http;

import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDFileCallBack;
import com.longchat.base.manager.QDCloudManager;

import java.io.File;

/** Uploads to the cloud disk, whole or in chunks (joined by QDCloudManager.mergeChunkFile). */
public class QDCloudFileManager {
    private static final QDCloudFileManager INSTANCE = new QDCloudFileManager();

    public static QDCloudFileManager getInstance() {
        return INSTANCE;
    }

    public void uploadFile(String rootId, String folderId, String md5, File file, QDFileCallBack<JsonObject> callBack) {
        String id = QDFileManager.getInstance().put(file, callBack);
        if (id != null) {
            QDFileManager.getInstance().done(callBack, file.getPath(), QDCloudManager.getInstance().addFile(rootId, folderId, file.getName(), file.length(), md5, id));
        }
    }

    /** Keeps one chunk of the file with md5; chunks are numbered from 0. */
    public void uploadChunkFile(String md5, String rootId, File file, int chunk, QDFileCallBack callBack) {
        String id = QDFileManager.getInstance().put(file, callBack);
        if (id != null) {
            JsonObject c = new JsonObject();
            c.addProperty("md5", md5);
            c.addProperty("root_id", rootId);
            c.addProperty("chunk", chunk);
            c.addProperty("file_id", id);
            QDClient.getInstance().getServer().add("cloudChunks", c);
            QDFileManager.getInstance().done(callBack, file.getPath(), (Object) c);
        }
    }
}
