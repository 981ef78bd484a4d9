// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

import java.io.Serializable;

public class QDComment implements Serializable {
    private String id;
    private String creatorId;
    private String creatorName;
    private String content;
    private long createTime;

    public String getId() {
        return id;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getContent() {
        return content;
    }

    public long getCreateTime() {
        return createTime;
    }
}
