// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

import com.longchat.base.QDClient;
import com.longchat.base.callback.QDResultCallBack;
import com.longchat.base.server.QDServer;

// What the managers share: the client, and the server stand-in that answers their requests.
public abstract class QDManagerBase {
    protected QDClient client() {
        return QDClient.getInstance();
    }

    protected QDServer server() {
        return QDClient.getInstance().getServer();
    }

    // The signed-in user, or null after telling callBack that no one is signed in.
    protected String uid(QDResultCallBack<?> callBack) {
        String uid = client().self();
        if (uid == null) {
            client().error(callBack, "Not logged in");
        }
        return uid;
    }
}
