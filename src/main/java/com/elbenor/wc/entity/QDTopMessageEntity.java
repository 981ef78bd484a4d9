/*
 * Gson maps msg_id and msg_data into this entity. When parceled, only the id and the nested
 * subject are carried, so the MsgData rebuilt on the other side holds just its subject.
 */
package com.elbenor.wc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A pinned group message from the server's "msg_top_list"; Parcelable, since the pinned list is
 * handed to the pinned-messages screen.
 */
public class QDTopMessageEntity implements Parcelable {

    @SerializedName("msg_id")
    private String msgId;
    @SerializedName("msg_data")
    private MsgData msgData;

    public QDTopMessageEntity() {
    }

    protected QDTopMessageEntity(Parcel in) {
        msgId = in.readString();
        // A MsgData is always created on read, even when a null subject was written. getMsgData is
        // therefore non-null after unparceling.
        msgData = new MsgData();
        msgData.subject = in.readString();
    }

    public static final Creator<QDTopMessageEntity> CREATOR = new Creator<QDTopMessageEntity>() {
        @Override
        public QDTopMessageEntity createFromParcel(Parcel in) {
            return new QDTopMessageEntity(in);
        }

        @Override
        public QDTopMessageEntity[] newArray(int size) {
            return new QDTopMessageEntity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        // A missing msgData is written as a null string, which keeps the two-value layout the
        // constructor expects.
        dest.writeString(msgData == null ? null : msgData.subject);
    }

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
