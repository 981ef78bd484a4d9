package com.elbenor.wc.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A pinned group message from the server's "msg_top_list".
 */
public class QDTopMessageEntity {

    @SerializedName("msg_id")
    private String msgId;
    @SerializedName("msg_data")
    private MsgData msgData;

    public String getMsgId() {
        return msgId;
    }

    public MsgData getMsgData() {
        return msgData;
    }

    public static class MsgData {
        private String subject;

        public String getSubject() {
            return subject;
        }
    }
}
