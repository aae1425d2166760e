/*
 * Adds a parent id and an org path to the ID, name, index and ssid fields it inherits from
 * BAEntity. All six fields are parcelled, so a department can cross an Intent or Bundle and arrive
 * as a new BAOrganize.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A department of the organization tree.
 */
public class BAOrganize extends BAEntity implements Parcelable {
    private String parentID;
    private String orgPath;

    public String getParentID() {
        return parentID;
    }

    public void setOrgPath(String orgPath) {
        this.orgPath = orgPath;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    /**
     * The no-argument constructor leaves every field at its default, for callers that fill it
     * through setters.
     */
    public BAOrganize() {
    }

    /**
     * Used only by CREATOR to rebuild a department from a parcel.
     */
    protected BAOrganize(Parcel in) {
        // Reads in exactly the order writeToParcel writes: ID, name, index, ssid, parentID,
        // orgPath. Changing the order on one side but not the other shifts every later value into
        // the wrong field.
        ID = in.readString();
        name = in.readString();
        index = in.readInt();
        ssid = in.readString();
        parentID = in.readString();
        orgPath = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ID);
        dest.writeString(name);
        dest.writeInt(index);
        dest.writeString(ssid);
        dest.writeString(parentID);
        dest.writeString(orgPath);
    }

    public static final Creator<BAOrganize> CREATOR = new Creator<BAOrganize>() {
        @Override
        public BAOrganize createFromParcel(Parcel source) {
            return new BAOrganize(source);
        }

        @Override
        public BAOrganize[] newArray(int size) {
            return new BAOrganize[size];
        }
    };
}
