/*
 * Named group of InfoDirectory entries that can be passed between Android components as a Parcel.
 * writeToParcel writes the name and then the list, and the Parcel constructor, reached through
 * CREATOR, must read them back in that same order.
 */
package com.brivirex.fourturismo.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CategoryDirectory implements Parcelable {

	String name;
	List<InfoDirectory> phones;

	public CategoryDirectory() {
		phones = new ArrayList<InfoDirectory>();
	}

	public CategoryDirectory(Parcel parcelIn) {
		// Creates the empty list first, because readTypedList fills an existing list instead of
		// making a new one.
		this();
		name = parcelIn.readString();
		parcelIn.readTypedList(phones, InfoDirectory.CREATOR);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<InfoDirectory> getPhones() {
		return phones;
	}

	public void setPhones(ArrayList<InfoDirectory> phones) {
		this.phones = phones;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeTypedList(phones);
	}

	public static final Parcelable.Creator<CategoryDirectory> CREATOR = new Parcelable.Creator<CategoryDirectory>() {
		@Override
		public CategoryDirectory createFromParcel(Parcel in) {
			return new CategoryDirectory(in);
		}

		@Override
		public CategoryDirectory[] newArray(int size) {
			return new CategoryDirectory[size];
		}
	};
}
