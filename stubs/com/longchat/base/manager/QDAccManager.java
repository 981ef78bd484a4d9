// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

public class QDAccManager {
    private static QDAccManager instance;

    public static synchronized QDAccManager getInstance() {
        if (instance == null) {
            instance = new QDAccManager();
        }
        return instance;
    }
}
