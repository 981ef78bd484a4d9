// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

public class QDPortal {
    private String id;
    private String title;
    private String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
