/*
 * Holds a company's id, name, type, address, busiMember and tax code, and moves them between
 * components as a Parcelable. Only those six fields travel in the parcel. orgCode and licenceCode
 * stay on the local object and read as 0 on a copy rebuilt from a parcel.
 */
package com.bellelin.basdk.data;

import android.os.Parcel;
import android.os.Parcelable;

public class BACompany implements Parcelable {
	private int companyId;
	private String companyAddress;
	private String companyName;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public int getCompanyType() {
		return companyType;
	}

	public void setCompanyType(int companyType) {
		this.companyType = companyType;
	}

	private int companyType;
	


	/**
	 * Reads id, name, type, address, members and tax code, which is writeToParcel's order rather than the declaration
	 * order.
	 */
	public BACompany(Parcel in) {
		this.companyId = in.readInt();
		this.companyName = in.readString();
		this.companyType = in.readInt();
		this.companyAddress = in.readString();
		this.busiMember = in.readInt();
		this.taxCode = in.readString();
	}

	/**
	 * Leaves every field null or 0 for the setters to fill.
	 */
	public BACompany() {

	}

	public int getCompanyId() {
		return companyId;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public void setCompanyAddress(String companyAddress) {
		this.companyAddress = companyAddress;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.companyId);
		dest.writeString(this.companyName);
		dest.writeInt(this.companyType);
		dest.writeString(this.companyAddress);
		dest.writeInt(this.busiMember);
		dest.writeString(this.taxCode);
	}
	

	/**
	 * Android reads a BACompany from a parcel through this field, found by the name CREATOR, so it
	 * must stay public and static.
	 */
	public static final Creator<BACompany> CREATOR = new Creator<BACompany>() {
		@Override
		public BACompany createFromParcel(Parcel source) {
			return new BACompany(source);
		}

		@Override
		public BACompany[] newArray(int size) {
			return new BACompany[size];
		}
	};

	// Company details the app shows beside the ones above.
	private int busiMember;
	private String taxCode;
	private int orgCode;
	private int licenceCode;

	public int getBusiMember() {
		return busiMember;
	}

	public String getTaxCode() {
		return taxCode;
	}

	public void setTaxCode(String taxCode) {
		this.taxCode = taxCode;
	}

	public void setOrgCode(int orgCode) {
		this.orgCode = orgCode;
	}

	public void setLicenceCode(int licenceCode) {
		this.licenceCode = licenceCode;
	}
}
