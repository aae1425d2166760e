/*
 * Parcelable row model read by the search screens; one instance can be either a section header or
 * a result. The type field drives the tap handlers: 3 marks a section header, and some screens use
 * 0, 1, 2, 4 and 5 to choose what a tap does. Instances are sent between activities as intent
 * extras. writeToParcel writes the fields and the Parcel constructor reads them back in the same
 * fixed order.
 */
package com.bellelin.imm.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

public class SearchInfo implements Parcelable {

    private int order;
    private String name;
    private String title;
    private String subtitle;
    private int count;
    private String detail;
    private String id;
    /**
     * Row kind read by the tap handlers; the screens set 3 for section headers.
     */
    private int type;
    private String extra;
    private int position;
    private long time;
    private String pic;
    private int status;

    public SearchInfo() {
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Reordering, adding or
     * removing a field on only one side would shift every later value.
     */
    protected SearchInfo(Parcel in) {
        order = in.readInt();
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        count = in.readInt();
        detail = in.readString();
        position = in.readInt();
        id = in.readString();
        time = in.readLong();
        type = in.readInt();
        extra = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(count);
        dest.writeString(detail);
        dest.writeInt(position);
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(extra);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * The platform uses this creator to rebuild instances from a parcel, for example the
     * searchInfo extra that SearchFromRecentActivity puts in its intent.
     */
    public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel in) {
            return new SearchInfo(in);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };
}
