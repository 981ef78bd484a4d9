// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

public class QDFileModel {
    private String gid;
    private String groupId;
    private String name;
    private String url;
    private String createUaccount;
    private String createUname;
    private long size;
    private long createTime;

    public String getGid() {
        return gid;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCreateUaccount() {
        return createUaccount;
    }

    public String getCreateUname() {
        return createUname;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }
}
