// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

public class QDCloudFileTrans {
    private String md5;
    private String name;
    private String filePath;
    private String rootId;
    private String folderId;
    private String createId;
    private String createName;
    private long size;
    private long createTime;
    private int direction;
    private int status;
    private int chunk;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getChunk() {
        return chunk;
    }
}
