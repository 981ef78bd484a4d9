/*
 * A Parcelable contact row, so selections can be passed between screens; QDBaseFragment reads
 * picked users back from an Intent as a list of these. The protected constructor reads, and
 * writeToParcel writes, the same nine values in the same order. Those are seven strings and two
 * ints, with type and count between path and deptInfo.
 */
package com.elbenor.wc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of a contact list: a company, department, user, friend, header or menu entry.
 * The type says which (see ContactListFactory).
 */
public class QDContact implements Parcelable {

    private String id;
    private String name;
    private String nickName;
    private String icon;
    private String path;
    private int type;
    /**
     * A plain int with no range check; any value, negative included, is stored and parceled
     * unchanged.
     */
    private int count;
    private String deptInfo;
    private String secLevelInfo;

    /**
     * No-argument constructor for building a row with setters. Ints start at 0 and strings at
     * null.
     */
    public QDContact() {
    }

    /**
     * Reads must follow writeToParcel's order exactly. Swapping type and count would give each the
     * other's value with no error raised.
     */
    protected QDContact(Parcel in) {
        id = in.readString();
        name = in.readString();
        nickName = in.readString();
        icon = in.readString();
        path = in.readString();
        type = in.readInt();
        count = in.readInt();
        deptInfo = in.readString();
        secLevelInfo = in.readString();
    }

    public static final Creator<QDContact> CREATOR = new Creator<QDContact>() {
        @Override
        public QDContact createFromParcel(Parcel in) {
            return new QDContact(in);
        }

        @Override
        public QDContact[] newArray(int size) {
            return new QDContact[size];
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
        dest.writeString(nickName);
        dest.writeString(icon);
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeInt(count);
        dest.writeString(deptInfo);
        dest.writeString(secLevelInfo);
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

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public String getSecLevelInfo() {
        return secLevelInfo;
    }

    public void setSecLevelInfo(String secLevelInfo) {
        this.secLevelInfo = secLevelInfo;
    }
}
