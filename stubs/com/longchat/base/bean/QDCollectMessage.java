// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.longchat.base.http.QDGson;

public class QDCollectMessage implements Parcelable {
    private String gid;
    private String msgId;
    private String type;
    private String data;
    private String senderName;
    private long createDate;

    public String getGid() {
        return gid;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getType() {
        return type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getCreateDate() {
        return createDate;
    }

    // Parcelled as its JSON form.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(QDGson.getGson().toJson(this));
    }

    public static final Creator<QDCollectMessage> CREATOR = new Creator<QDCollectMessage>() {
        @Override
        public QDCollectMessage createFromParcel(Parcel in) {
            return QDGson.getGson().fromJson(in.readString(), QDCollectMessage.class);
        }

        @Override
        public QDCollectMessage[] newArray(int size) {
            return new QDCollectMessage[size];
        }
    };
}
