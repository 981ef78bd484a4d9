// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

import java.io.Serializable;
import java.util.List;

public class QDLabel implements Serializable {
    private String title;
    private List<String> members;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<String> getMembers() {
        return members;
    }
}
