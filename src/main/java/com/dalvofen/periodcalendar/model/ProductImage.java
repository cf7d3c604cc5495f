/*
 * One product image as Gson maps it from JSON, an int id and a filename string, parceled as the
 * int followed by the string.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ProductImage implements Parcelable {

	@SerializedName("id")
	int mId;

	@SerializedName("filename")
	String mPicture;

	public int getId() {
		return mId;
	}

	public String getPicture() {
		return mPicture;
	}

	/**
	 * Reads id before picture to match writeToParcel. Product rebuilds its image list through
	 * CREATOR, which calls this constructor.
	 */
	protected ProductImage(Parcel in) {
		this.mId = in.readInt();
		this.mPicture = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mId);
		dest.writeString(this.mPicture);
	}

	public static final Creator<ProductImage> CREATOR = new Creator<ProductImage>() {
		@Override
		public ProductImage createFromParcel(Parcel source) {
			return new ProductImage(source);
		}

		@Override
		public ProductImage[] newArray(int size) {
			return new ProductImage[size];
		}
	};
}
