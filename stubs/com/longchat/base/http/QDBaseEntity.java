// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.http;

public class QDBaseEntity {
    private int status;
    private long time;
    private Object data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
