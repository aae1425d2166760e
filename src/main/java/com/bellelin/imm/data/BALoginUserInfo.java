/*
 * Bundles a login user name, a password and the chosen login server so they can be passed together
 * as one Parcelable. The server info is nested as its own Parcelable, so writing and reading it
 * depend on that class's CREATOR and its own field order.
 */
package com.bellelin.imm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BALoginUserInfo implements Parcelable {

    private String userName;
    private String userPassword;
    private BALoginServerInfo loginServerInfo;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public BALoginServerInfo getLoginServerInfo() {
        return loginServerInfo;
    }

    public void setLoginServerInfo(BALoginServerInfo loginServerInfo) {
        this.loginServerInfo = loginServerInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.userPassword);
        // writeParcelable records the nested object's class name before its fields, and it writes
        // a null server info as null, which reads back as null.
        dest.writeParcelable(this.loginServerInfo, flags);
    }

    public BALoginUserInfo() {
    }

    protected BALoginUserInfo(Parcel in) {
        this.userName = in.readString();
        this.userPassword = in.readString();
        // The loader of BALoginServerInfo is passed so that readParcelable can find that class by
        // the recorded name and call its CREATOR; these three reads must follow the order of
        // writeToParcel.
        this.loginServerInfo = in.readParcelable(BALoginServerInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<BALoginUserInfo> CREATOR = new Parcelable.Creator<BALoginUserInfo>() {
        @Override
        public BALoginUserInfo createFromParcel(Parcel source) {
            return new BALoginUserInfo(source);
        }

        @Override
        public BALoginUserInfo[] newArray(int size) {
            return new BALoginUserInfo[size];
        }
    };
}
