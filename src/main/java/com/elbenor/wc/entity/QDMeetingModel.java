package com.elbenor.wc.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A meeting in the meeting list, read from the server's JSON. Times are in seconds.
 */
public class QDMeetingModel implements Serializable {

    private String id;
    private String title;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
