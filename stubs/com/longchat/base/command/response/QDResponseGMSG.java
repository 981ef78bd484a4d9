// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.command.response;

public class QDResponseGMSG {
    private int msgNum;
    private long createDate;

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
}
