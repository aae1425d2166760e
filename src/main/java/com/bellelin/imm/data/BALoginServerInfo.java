/*
 * Adds an ssid to the inherited server info, so that a login server is described by ssid, host and
 * port and can travel as a Parcelable. Host and port are passed to the superclass and read back
 * through getIp and getPort when writing; only the ssid is stored here.
 */
package com.bellelin.imm.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.bellelin.basdk.data.BAServerInfo;

/**
 * 登录服务器信息数据
 */
public class BALoginServerInfo extends BAServerInfo implements Parcelable {

    private String ssid;

    /**
     * Leaves ssid null and relies on the superclass defaults for host and port.
     */
    public BALoginServerInfo() {
    }

    public BALoginServerInfo(String ssid, String host, int port) {
        super(host, port);
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order ssid, ip, port is fixed; changing it here without also changing the Parcel
        // constructor would make it read the wrong values.
        dest.writeString(this.ssid);
        dest.writeString(getIp());
        dest.writeInt(getPort());
    }

    /**
     * Restores ssid, then the inherited host and port, in the order writeToParcel wrote them.
     */
    protected BALoginServerInfo(Parcel in) {
        this.ssid = in.readString();
        setIp(in.readString());
        setPort(in.readInt());
    }

    public static final Parcelable.Creator<BALoginServerInfo> CREATOR = new Parcelable.Creator<BALoginServerInfo>() {
        @Override
        public BALoginServerInfo createFromParcel(Parcel source) {
            return new BALoginServerInfo(source);
        }

        @Override
        public BALoginServerInfo[] newArray(int size) {
            return new BALoginServerInfo[size];
        }
    };
}
