/*
 * Holds a blocked group's id and its block type, and parcels both so the pair can cross an Intent
 * or Bundle and arrive as a new BAShield.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group whose messages are blocked, and how.
 */
public class BAShield implements Parcelable {
    private String groupID;
    /**
     * An int that is 0 when never set.
     */
    private int blockType;

    public void setBlockType(int blockType) {
        this.blockType = blockType;
    }

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public BAShield() {
    }

    protected BAShield(Parcel in) {
        // Reads groupID then blockType, the same order writeToParcel writes them; swapping either
        // side misreads both values.
        groupID = in.readString();
        blockType = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupID);
        dest.writeInt(blockType);
    }

    public static final Creator<BAShield> CREATOR = new Creator<BAShield>() {
        @Override
        public BAShield createFromParcel(Parcel source) {
            return new BAShield(source);
        }

        @Override
        public BAShield[] newArray(int size) {
            return new BAShield[size];
        }
    };
}
