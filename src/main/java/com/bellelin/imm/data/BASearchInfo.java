/*
 * Bundles an item's display fields (name, content, image URL, trailer), counters, status, id,
 * timestamp, kind codes and a search string, and passes them between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the eleven fields in one fixed
 * order, which differs from their declaration order. The framework calls CREATOR to rebuild
 * instances or arrays from a Parcel. The int constants give named codes for the two integer kinds.
 */
package com.bellelin.imm.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BASearchInfo implements Parcelable {

    public static final int ITEM_USER = 0, ITEM_GROUP = 1, ITEM_RECENT = 2, ITEM_DISCUSS = 3, ITEM_FRIEND = 4, ITEM_ORGARIZE = 5, ITEM_CHAT_HISTORY = 6;

    public static final int TYPE_USER = 0, TYPE_NORMAL_MSG = 1, TYPE_GROUP_MSG = 2, TYPE_TAG = 3;

    private int itemType;

    private String itemName;

    private String itemContent;

    private String itemImgUrl;

    private int amount;

    private String trailer;

    private int itemStatus;

    private String id;

    private long time;

    private int type;

    private String searchText;

    public BASearchInfo() {
    }

    /**
     * A Parcel holds values only by position, so this sequence must match writeToParcel exactly.
     * For example, swapping the itemImgUrl and itemName reads would silently put the name into the
     * image URL and the URL into the name. Adding a field means inserting it at the same position
     * in both methods.
     */
    protected BASearchInfo(Parcel in) {
        itemType = in.readInt();
        itemImgUrl = in.readString();
        itemName = in.readString();
        itemContent = in.readString();
        amount = in.readInt();
        trailer = in.readString();
        itemStatus = in.readInt();
        id = in.readString();
        time = in.readLong();
        type = in.readInt();
        searchText = in.readString();
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemImgUrl() {
        return itemImgUrl;
    }

    public void setItemImgUrl(String itemImgUrl) {
        this.itemImgUrl = itemImgUrl;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getItemContent() {
        return itemContent;
    }

    public void setItemContent(String itemContent) {
        this.itemContent = itemContent;
    }

    public String getTrailer() {
        return trailer;
    }

    public void setTrailer(String trailer) {
        this.trailer = trailer;
    }

    public int getItemStatus() {
        return itemStatus;
    }

    public void setItemStatus(int itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getTime() {
        return time;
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

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    /**
     * Parcelable requires this public static field, and unmarshalling finds it by that exact name.
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Creator<BASearchInfo> CREATOR = new Creator<BASearchInfo>() {
        @Override
        public BASearchInfo createFromParcel(Parcel in) {
            return new BASearchInfo(in);
        }

        @Override
        public BASearchInfo[] newArray(int size) {
            return new BASearchInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the written contents include no file descriptors.
        return 0;
    }

    /**
     * flags is unused because every field is a primitive or a String. Strings go through
     * writeString, which also carries null values, so null fields come back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(itemImgUrl);
        dest.writeString(itemName);
        dest.writeString(itemContent);
        dest.writeInt(amount);
        dest.writeString(trailer);
        dest.writeInt(itemStatus);
        dest.writeString(id);
        dest.writeLong(time);
        dest.writeInt(type);
        dest.writeString(searchText);
    }

}
