// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.command.response;

public class QDResponseMSG {
    private String cid;
    private int msgNum;
    private long sendDate;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getMsgNum() {
        return msgNum;
    }

    public void setMsgNum(int msgNum) {
        this.msgNum = msgNum;
    }

    public long getSendDate() {
        return sendDate;
    }

    public void setSendDate(long sendDate) {
        this.sendDate = sendDate;
    }
}
