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

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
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

    public void setIsRemind(int isRemind) {
        this.isRemind = isRemind;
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

    public void setCreator(Bean creator) {
        this.creator = creator;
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

    public void setCcList(List<Bean> cc) {
        this.cc = cc;
    }

    public List<Bean> getAttachs() {
        return attachs;
    }

    public void setAttachs(List<Bean> attachs) {
        this.attachs = attachs;
    }

    public List<QDTask> getChilds() {
        return childs;
    }

    public void setChilds(List<QDTask> childs) {
        this.childs = childs;
    }

    public List<Integer> getRemindData() {
        return remindData;
    }

    public void setRemindData(List<Integer> remindData) {
        this.remindData = remindData;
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

        public void setId(String id) {
            this.id = id;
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

        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
