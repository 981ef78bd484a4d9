// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.manager;

public class QDCloudManager {
    private static QDCloudManager instance;

    public static synchronized QDCloudManager getInstance() {
        if (instance == null) {
            instance = new QDCloudManager();
        }
        return instance;
    }
}
