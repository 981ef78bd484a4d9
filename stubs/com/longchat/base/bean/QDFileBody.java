// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

import com.longchat.base.http.QDGson;

public class QDFileBody {
    private String id;
    private String name;
    private String url;
    private String thumbUrl;
    private String orgId;
    private long size;
    private long playTime;
    private int duration;
    // The id again under the keys the app reads from a message's fileInfo (collections).
    private String fileid;
    private String gid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        this.fileid = id;
        this.gid = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getPlayTime() {
        return playTime;
    }

    public void setPlayTime(long playTime) {
        this.playTime = playTime;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    // The message's fileInfo is this body as JSON.
    @Override
    public String toString() {
        return QDGson.getGson().toJson(this);
    }
}
