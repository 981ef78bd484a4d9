package com.elbenor.wc.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A meeting room with the meetings booked in it on one day.
 */
public class QDMeetingRoomEntity implements Serializable {

    private String id;
    private String name;
    @SerializedName("max_num")
    private int maxNum;
    private List<Meeting> meetings = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getMaxNum() {
        return maxNum;
    }

    public List<Meeting> getMeetings() {
        return meetings;
    }

    /**
     * A booking; begin and end times are four-digit "HHMM" strings.
     */
    public static class Meeting implements Serializable {
        @SerializedName("begin_time")
        private String beginTime;
        @SerializedName("end_time")
        private String endTime;

        public String getBeginTime() {
            return beginTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
