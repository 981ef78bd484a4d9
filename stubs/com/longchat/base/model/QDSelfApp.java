// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

public class QDSelfApp {
    private String code;
    private String name;
    private String icon;
    private String groupName;
    private int type;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
