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

    public void setId(String id) {
        this.id = id;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getNoDisturbingStyle() {
        return noDisturbingStyle;
    }

    public void setNoDisturbingStyle(int noDisturbingStyle) {
        this.noDisturbingStyle = noDisturbingStyle;
    }
}
