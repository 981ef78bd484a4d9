// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.model;

import java.io.Serializable;
import java.util.List;

public class QDTask implements Serializable {
    private String id;
    private String pid;
    private String name;
    private long endTime;
    private int status;
    private int isRemind;
    private int childsCount;
    private Bean creator;
    private List<Bean> assign;
    private List<Bean> cc;
    private List<Bean> attachs;
    private List<QDTask> childs;
    private List<Integer> remindData;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRemind() {
        return isRemind;
    }

    public int getChildsCount() {
        return childsCount;
    }

    public void setChildsCount(int childsCount) {
        this.childsCount = childsCount;
    }

    public Bean getCreator() {
        return creator;
    }

    public List<Bean> getAssign() {
        return assign;
    }

    public void setAssign(List<Bean> assign) {
        this.assign = assign;
    }

    public List<Bean> getCc() {
        return cc;
    }

    public List<Bean> getAttachs() {
        return attachs;
    }

    public List<QDTask> getChilds() {
        return childs;
    }

    public List<Integer> getRemindData() {
        return remindData;
    }

    private boolean ccFlag;
    private boolean executor;

    // True when the task is listed for the user as a copy (cc) rather than as an executor.
    public boolean isCC() {
        return ccFlag;
    }

    public void setCC(boolean cc) {
        this.ccFlag = cc;
    }

    public boolean isExecutor() {
        return executor;
    }

    public void setExecutor(boolean executor) {
        this.executor = executor;
    }

    // A person (creator, executor, cc) or an attachment (name, url, size) of a task.
    public static class Bean implements Serializable {
        private String id;
        private String name;
        private String url;
        private long size;
        private int status;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public long getSize() {
            return size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
