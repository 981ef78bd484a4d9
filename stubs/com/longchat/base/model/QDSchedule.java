// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

import java.io.Serializable;
import java.util.List;

public class QDSchedule implements Serializable {
    private String id;
    private String name;
    private String intro;
    private String repeatType;
    private long beginTime;
    private long endTime;
    private int isConfirm;
    private int isFullday;
    private int isPublic;
    private int isRemind;
    private int isRepeat;
    private Bean creator;
    private List<Bean> recv;
    private List<Integer> remindData;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getRepeatType() {
        return repeatType;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getIsConfirm() {
        return isConfirm;
    }

    public int getIsFullday() {
        return isFullday;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public Bean getCreator() {
        return creator;
    }

    public List<Bean> getRecv() {
        return recv;
    }

    public List<Integer> getRemindData() {
        return remindData;
    }

    // A person on the schedule: its creator or a recipient.
    public static class Bean implements Serializable {
        private String id;
        private String name;
        private int isConfirm;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getIsConfirm() {
            return isConfirm;
        }

        public void setIsConfirm(int isConfirm) {
            this.isConfirm = isConfirm;
        }
    }
}
