// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

public class QDAccModel {
    private String id;
    private String name;
    private String intro;
    private int isFollow;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public int getIsFollow() {
        return isFollow;
    }

    public void setIsFollow(int isFollow) {
        this.isFollow = isFollow;
    }
}
