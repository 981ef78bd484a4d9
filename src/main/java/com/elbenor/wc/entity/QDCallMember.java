/*
 * A Parcelable holder for one call member, so it can be put in Intents and Bundles. The parcel
 * carries id, name, avatar and status in one fixed order, which the reading constructor and
 * writeToParcel must share.
 */
package com.elbenor.wc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A member of a multi-party call; status tells whether the member has joined.
 */
public class QDCallMember implements Parcelable {

    private String id;
    private String name;
    private String avatar;
    /**
     * Starts at 0 for a member built with the empty constructor. It travels through parcels as an
     * int.
     */
    private int status;

    public QDCallMember() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same place in both methods, or later values land in the wrong fields.
     */
    protected QDCallMember(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        status = in.readInt();
    }

    public static final Creator<QDCallMember> CREATOR = new Creator<QDCallMember>() {
        @Override
        public QDCallMember createFromParcel(Parcel in) {
            return new QDCallMember(in);
        }

        @Override
        public QDCallMember[] newArray(int size) {
            return new QDCallMember[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeInt(status);
    }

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

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
