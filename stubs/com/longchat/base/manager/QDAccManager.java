// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDAccHistoryModel;
import com.longchat.base.model.QDAccModel;
import com.longchat.base.server.QDServer;

import java.util.ArrayList;
import java.util.List;

/** Official accounts. */
public class QDAccManager {
    private static final QDAccManager INSTANCE = new QDAccManager();

    public static QDAccManager getInstance() {
        return INSTANCE;
    }

    /** Every official account, marked followed (isFollow 1) or not for this user. */
    public void getAccList(QDResultCallBack<List<QDAccModel>> callBack) {
        QDClient client = QDClient.getInstance();
        String uid = client.self();
        if (uid == null) {
            client.error(callBack, "Not logged in");
            return;
        }
        List<QDAccModel> out = new ArrayList<>();
        for (JsonElement e : client.getServer().list("accounts")) {
            JsonObject a = e.getAsJsonObject();
            QDAccModel model = QDClient.bean(a, QDAccModel.class);
            model.setIsFollow(QDServer.strings(a, "followers").contains(uid) ? 1 : 0);
            out.add(model);
        }
        client.success(callBack, out);
    }

    /** Follows (1) or stops following (0) an official account. */
    public void followAcc(String accId, int isFollow, QDResultCallBack callBack) {
        QDClient client = QDClient.getInstance();
        String uid = client.self();
        JsonObject a = client.getServer().find("accounts", accId);
        if (uid == null || a == null) {
            client.error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        client.getServer().setIn(a, "followers", uid, isFollow == 1);
        client.success(callBack, (Object) accId);
    }

    /** The articles an official account has published, newest first. */
    public void getAccHistory(String accId, QDResultCallBack<List<QDAccHistoryModel>> callBack) {
        QDClient client = QDClient.getInstance();
        JsonObject a = client.getServer().find("accounts", accId);
        if (client.self() == null || a == null) {
            client.error(callBack, QDServer.MSG_NOT_FOUND);
            return;
        }
        List<QDAccHistoryModel> out = new ArrayList<>();
        if (a.has("articles")) {
            for (JsonElement e : a.getAsJsonArray("articles")) {
                out.add(0, QDClient.bean(e.getAsJsonObject(), QDAccHistoryModel.class));
            }
        }
        client.success(callBack, out);
    }
}
