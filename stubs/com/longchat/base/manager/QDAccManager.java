// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.model.QDAccModel;
import com.longchat.base.server.QDServer;

import java.util.ArrayList;
import java.util.List;

/** Official accounts. */
public class QDAccManager {
    private static QDAccManager instance;

    public static synchronized QDAccManager getInstance() {
        if (instance == null) {
            instance = new QDAccManager();
        }
        return instance;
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
}
