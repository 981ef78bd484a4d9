/*
 * Holds one cloud-disk entry's metadata and transfer progress, and is passed between components as
 * a Parcelable. writeToParcel writes all fourteen fields and the protected constructor reads them
 * back in the same order. Strings use writeString and readString, the three ints use writeInt and
 * readInt, and the three longs use writeLong and readLong. A new field must sit at the same
 * position in both methods.
 */
package com.elbenor.wc.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cloud disk entry: type 2 is a folder, type 3 a file. Status and readLength follow an upload
 * or download of the file.
 */
public class QDCloud implements Parcelable {

    private String id;
    private String name;
    private int type;
    private int status;
    private String md5;
    private String rootId;
    private String pId;
    private String createId;
    private String createName;
    private long createTime;
    /**
     * size and readLength are longs, so byte counts beyond the int range fit.
     */
    private long size;
    /**
     * Has a setter but no getter in this class, yet it is still parceled, so a value set before
     * parceling survives the trip.
     */
    private long readLength;
    private String url;
    private int power;

    /**
     * Empty constructor for filling the entry through setters. Every number starts at 0 and every
     * string at null.
     */
    public QDCloud() {
    }

    /**
     * Mirrors writeToParcel position by position; type is the third value, read as an int. Reading
     * a long where an int was written would shift every field after it.
     */
    protected QDCloud(Parcel in) {
        id = in.readString();
        name = in.readString();
        type = in.readInt();
        status = in.readInt();
        md5 = in.readString();
        rootId = in.readString();
        pId = in.readString();
        createId = in.readString();
        createName = in.readString();
        createTime = in.readLong();
        size = in.readLong();
        readLength = in.readLong();
        url = in.readString();
        power = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to rebuild entries from a parcel. newArray only
     * allocates an array of the given length.
     */
    public static final Creator<QDCloud> CREATOR = new Creator<QDCloud>() {
        @Override
        public QDCloud createFromParcel(Parcel in) {
            return new QDCloud(in);
        }

        @Override
        public QDCloud[] newArray(int size) {
            return new QDCloud[size];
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
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeString(md5);
        dest.writeString(rootId);
        dest.writeString(pId);
        dest.writeString(createId);
        dest.writeString(createName);
        dest.writeLong(createTime);
        dest.writeLong(size);
        dest.writeLong(readLength);
        dest.writeString(url);
        dest.writeInt(power);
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getRootId() {
        return rootId;
    }

    public void setRootId(String rootId) {
        this.rootId = rootId;
    }

    public String getpId() {
        return pId;
    }

    public void setpId(String pId) {
        this.pId = pId;
    }

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getCreateName() {
        return createName;
    }

    public void setCreateName(String createName) {
        this.createName = createName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }
}
