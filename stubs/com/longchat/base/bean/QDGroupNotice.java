// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

import java.io.Serializable;

public class QDGroupNotice implements Serializable {
    private String id;
    private String groupId;
    private String notice;
    private String createrName;
    private long createTime;

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getNotice() {
        return notice;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getCreateTime() {
        return createTime;
    }
}
