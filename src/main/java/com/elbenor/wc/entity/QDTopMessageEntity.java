package com.elbenor.wc.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A pinned group message from the server's "msg_top_list". Parcelable, as the group chat hands
 * its list to the pinned-message screen.
 */
public class QDTopMessageEntity implements Parcelable {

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

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(msgId);
        dest.writeString(msgData == null ? null : msgData.subject);
    }

    public static final Creator<QDTopMessageEntity> CREATOR = new Creator<QDTopMessageEntity>() {
        @Override
        public QDTopMessageEntity createFromParcel(Parcel in) {
            QDTopMessageEntity entity = new QDTopMessageEntity();
            entity.msgId = in.readString();
            entity.msgData = new MsgData();
            entity.msgData.subject = in.readString();
            return entity;
        }

        @Override
        public QDTopMessageEntity[] newArray(int size) {
            return new QDTopMessageEntity[size];
        }
    };
}
