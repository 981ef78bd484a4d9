// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

import java.io.Serializable;

public class QDLabel implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
