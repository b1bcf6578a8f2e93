/*
 * Holds one directory entry as three strings and carries it through a Parcel by writing and
 * reading them in a single fixed order; CREATOR rebuilds the entry on the reading side.
 */
package com.brivirex.fourturismo.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One directory entry: a business or service with its phone and address.
 */
public class InfoDirectory implements Parcelable {

	/**
	 * These fields are package-private, so classes in this package can set them directly without
	 * the setters.
	 */
	String name;
	String phone;
	String address;

	public InfoDirectory() {
	}

	/**
	 * Must read in the order writeToParcel writes: name, phone, address.
	 */
	public InfoDirectory(Parcel parcelIn) {
		name = parcelIn.readString();
		phone = parcelIn.readString();
		address = parcelIn.readString();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null field is written as null and read back as null.
		dest.writeString(name);
		dest.writeString(phone);
		dest.writeString(address);
	}

	/**
	 * The Parcel code finds this static CREATOR by name to rebuild entries.
	 */
	public static final Parcelable.Creator<InfoDirectory> CREATOR = new Parcelable.Creator<InfoDirectory>() {
		@Override
		public InfoDirectory createFromParcel(Parcel in) {
			return new InfoDirectory(in);
		}

		@Override
		public InfoDirectory[] newArray(int size) {
			return new InfoDirectory[size];
		}
	};
}
