// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

public class QDConversation {
    private String id;
    private String background;
    private int type;
    private int isTop;
    private int noDisturbingStyle;

    public String getId() {
        return id;
    }

    public String getBackground() {
        return background;
    }

    public int getType() {
        return type;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getNoDisturbingStyle() {
        return noDisturbingStyle;
    }
}
