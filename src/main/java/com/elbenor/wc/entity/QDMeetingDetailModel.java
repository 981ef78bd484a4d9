/*
 * Gson target for a meeting's detail reply. Snake_case JSON keys map to camel-case fields through
 * SerializedName, and the other fields match by name.
 */
package com.elbenor.wc.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A meeting's details as the server returns them. Times are in seconds; the mobile URL holds a
 * "[role]" placeholder.
 */
public class QDMeetingDetailModel {

    private String title;
    private String content;
    private String summary;
    /**
     * startTime and endTime hold seconds, so multiply by 1000L before passing them to millisecond
     * APIs; 1700000000 becomes 1700000000000.
     */
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("mobile_url")
    private String mobileUrl;
    private UserBean creator;
    private List<UserBean> users;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getMobileUrl() {
        return mobileUrl;
    }

    public UserBean getCreator() {
        return creator;
    }

    public List<UserBean> getUsers() {
        return users;
    }

    /**
     * Shared shape for the creator and each attendee. Only id has a getter, so name and avatar are
     * parsed but not read through this class.
     */
    public static class UserBean {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }
    }
}
