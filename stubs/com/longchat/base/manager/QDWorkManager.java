// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

public class QDWorkManager {
    private static QDWorkManager instance;

    public static synchronized QDWorkManager getInstance() {
        if (instance == null) {
            instance = new QDWorkManager();
        }
        return instance;
    }
}
