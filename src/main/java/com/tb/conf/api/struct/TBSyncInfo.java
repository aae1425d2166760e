/*
 * Holds eleven view-state values (sync and module type, document and page ids, step, skip flag,
 * show type, region, zoom, rotation, annotation flag) and carries them across Android Parcels.
 * writeToParcel and the Parcel constructor must handle the fields in the same order and widths,
 * and Parcel uses CREATOR to rebuild instances. equals and hashCode use the same fields, so equal
 * objects hash alike.
 */
package com.tb.conf.api.struct;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

public class TBSyncInfo implements Parcelable {

	public int nSynType;
	public byte nModuleType;
	public int nDocId;
	public int nPageId;
	public byte byteStepId;
	public byte byteLastSkipFlag;
	public byte nShowType;
	public Rect showRegion;
	public short zoomRate;
	public short dRotate;
	public boolean bAnntState;
	
	
	@Override
	public String toString() {
		return "TBSyncInfo [nSynType=" + nSynType + ", nModuleType="
				+ nModuleType + ", nDocId=" + nDocId + ", nPageId=" + nPageId
				+ ", byteStepId=" + byteStepId + ", byteLastSkipFlag="
				+ byteLastSkipFlag + ", nShowType=" + nShowType
				+ ", showRegion=" + showRegion + ", zoomRate=" + zoomRate
				+ ", dRotate=" + dRotate + ", bAnntState=" + bAnntState + "]";
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode gives for true and false.
		result = prime * result + (bAnntState ? 1231 : 1237);
		result = prime * result + byteLastSkipFlag;
		result = prime * result + byteStepId;
		result = prime * result + dRotate;
		result = prime * result + nDocId;
		result = prime * result + nModuleType;
		result = prime * result + nPageId;
		result = prime * result + nShowType;
		result = prime * result + nSynType;
		result = prime * result
				+ ((showRegion == null) ? 0 : showRegion.hashCode());
		result = prime * result + zoomRate;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes means an instance of a subclass never equals a plain TBSyncInfo.
		if (getClass() != obj.getClass())
			return false;
		TBSyncInfo other = (TBSyncInfo) obj;
		if (bAnntState != other.bAnntState)
			return false;
		if (byteLastSkipFlag != other.byteLastSkipFlag)
			return false;
		if (byteStepId != other.byteStepId)
			return false;
		if (dRotate != other.dRotate)
			return false;
		if (nDocId != other.nDocId)
			return false;
		if (nModuleType != other.nModuleType)
			return false;
		if (nPageId != other.nPageId)
			return false;
		if (nShowType != other.nShowType)
			return false;
		if (nSynType != other.nSynType)
			return false;
		if (showRegion == null) {
			if (other.showRegion != null)
				return false;
		} else if (!showRegion.equals(other.showRegion))
			return false;
		if (zoomRate != other.zoomRate)
			return false;
		return true;
	}


	public TBSyncInfo() {
		super();
	}
	
	/**
	 * Reads must follow the write order in writeToParcel exactly, since a Parcel carries no field
	 * names.
	 */
	public TBSyncInfo(Parcel in){
		this.nSynType = in.readInt();
		this.nModuleType = in.readByte();
		this.nDocId = in.readInt();
		this.nPageId = in.readInt();
		this.byteStepId = in.readByte();
		this.byteLastSkipFlag = in.readByte();
		this.nShowType = in.readByte();
		
		// Rect(left, top, right, bottom)
		this.showRegion = new Rect(in.readInt(),in.readInt(),in.readInt(),in.readInt());		
		
		// Both values are written as int and cut back to short here.
		this.zoomRate = (short) in.readInt();
		this.dRotate = (short) in.readInt();
		this.bAnntState = (1 == in.readInt()) ? true : false;
		
	}

	@Override
	public int describeContents() {
		// 0 means no file descriptors are carried in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.nSynType);
		dest.writeByte(this.nModuleType);
		dest.writeInt(this.nDocId);
		dest.writeInt(this.nPageId);
		dest.writeByte(this.byteStepId);
		dest.writeByte(this.byteLastSkipFlag);
		dest.writeByte(this.nShowType);
		// A null region is replaced on this object by an empty Rect, so it travels as four zeros
		// and is never null after reading.
		if (null == this.showRegion){
			this.showRegion = new Rect();
		}

		dest.writeInt(this.showRegion.left);
		dest.writeInt(this.showRegion.top);
		dest.writeInt(this.showRegion.right);
		dest.writeInt(this.showRegion.bottom);
		
		dest.writeInt(this.zoomRate);
		dest.writeInt(this.dRotate);
		dest.writeByte((byte) ((this.bAnntState)?1:0));
	}

	/**
	 * Parcel looks up this static field by name to rebuild TBSyncInfo objects and arrays of them.
	 */
	public static final Parcelable.Creator<TBSyncInfo> CREATOR = new Parcelable.Creator<TBSyncInfo>() {
		public TBSyncInfo createFromParcel(Parcel in) {
			return new TBSyncInfo(in);
		}

		public TBSyncInfo[] newArray(int size) {
			return new TBSyncInfo[size];
		}
	};
}
