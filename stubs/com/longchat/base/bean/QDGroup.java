// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

import java.io.Serializable;

public class QDGroup implements Serializable {
    private String id;
    private String name;
    private String icon = "";
    private String description;
    private String owner;
    private String targetId;
    private String targetInfo;
    private int type;
    private int flag;
    private int inviteType;
    private int isMute;
    private int isPublic;
    private int isRequest;
    private int userCount;

    public String getId() {
        return id;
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

    public String getDescription() {
        return description;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetInfo() {
        return targetInfo;
    }

    public int getType() {
        return type;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getInviteType() {
        return inviteType;
    }

    public void setInviteType(int inviteType) {
        this.inviteType = inviteType;
    }

    public int getIsMute() {
        return isMute;
    }

    public void setIsMute(int isMute) {
        this.isMute = isMute;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getIsRequest() {
        return isRequest;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }
}
