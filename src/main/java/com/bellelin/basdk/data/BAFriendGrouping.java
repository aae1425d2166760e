package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 好友分组
 */

public class BAFriendGrouping extends BAEntity implements Parcelable {

    /**
     * 组的标题
     */
    private String groupTitle;

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(String groupTitle) {
        this.groupTitle = groupTitle;
    }


    public BAFriendGrouping() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes its own groupTitle first, then the inherited ID, name, index, ssid and pic, then
     * its own createDate. Only
     * these inherited fields travel in the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.groupTitle);
        dest.writeString(this.ID);
        dest.writeString(this.name);
        dest.writeInt(this.index);
        dest.writeString(this.ssid);
        dest.writeString(this.pic);
        dest.writeString(this.createDate);
    }

    /**
     * Reads back in the same order writeToParcel writes.
     */
    protected BAFriendGrouping(Parcel in) {
        this.groupTitle = in.readString();
        this.ID = in.readString();
        this.name = in.readString();
        this.index = in.readInt();
        this.ssid = in.readString();
        this.pic = in.readString();
        this.createDate = in.readString();
    }

    public static final Creator<BAFriendGrouping> CREATOR = new Creator<BAFriendGrouping>() {
        @Override
        public BAFriendGrouping createFromParcel(Parcel source) {
            return new BAFriendGrouping(source);
        }

        @Override
        public BAFriendGrouping[] newArray(int size) {
            return new BAFriendGrouping[size];
        }
    };

    // Members the SDK's callers use beside the ones above.
    private String createDate;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }
}
