// Replacement for the vendor SDK, written from the app's calls.
package com.longchat.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.longchat.base.http.QDGson;

public class QDUser implements Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String sex;
    private String intro;
    // the profile screens read these by their JSON names
    @SerializedName("dept_info")
    private String deptInfo;
    @SerializedName("seclevel_info")
    private String secLevel;
    private String mobile;
    private String phone;
    private String email;
    private String empcode;
    private String title;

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

    public String getSex() {
        return sex;
    }

    public String getIntro() {
        return intro;
    }

    public String getDeptInfo() {
        return deptInfo;
    }

    public void setDeptInfo(String deptInfo) {
        this.deptInfo = deptInfo;
    }

    public String getSecLevel() {
        return secLevel;
    }

    public void setSecLevel(String secLevel) {
        this.secLevel = secLevel;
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

    public static final Creator<QDUser> CREATOR = new Creator<QDUser>() {
        @Override
        public QDUser createFromParcel(Parcel in) {
            return QDGson.getGson().fromJson(in.readString(), QDUser.class);
        }

        @Override
        public QDUser[] newArray(int size) {
            return new QDUser[size];
        }
    };
}
