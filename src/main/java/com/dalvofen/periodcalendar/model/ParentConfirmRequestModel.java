/*
 * Gson-mapped record of a parent-confirmation request, holding the parent's email, the user's name
 * and email, and an int confirmation flag. It can also be passed in a Parcel. The parcel order
 * differs from the declaration order, so the two parcel methods must be kept in step with each
 * other.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ParentConfirmRequestModel implements Parcelable {

	/**
	 * Values for mIsConfirmed, which is read from the is_confirmed key. Other ints are stored
	 * unchanged.
	 */
	public static final int NOT_CONFIRMED = 0;
	public static final int CONFIRMED = 1;

	@SerializedName("email_parent")
	String mParentEmail;

	@SerializedName("name")
	String mUserName;

	@SerializedName("email")
	String mUserEmail;

	@SerializedName("is_confirmed")
	int mIsConfirmed;

	public int getIsConfirmed() {
		return mIsConfirmed;
	}

	public String getParentEmail() {
		return mParentEmail;
	}

	public String getUserEmail() {
		return mUserEmail;
	}

	public String getUserName() {
		return mUserName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mUserEmail);
		dest.writeString(this.mUserName);
		dest.writeString(this.mParentEmail);
		dest.writeInt(this.mIsConfirmed);
	}

	/**
	 * Reads the user email, user name, parent email and then the flag, matching writeToParcel.
	 */
	protected ParentConfirmRequestModel(Parcel in) {
		this.mUserEmail = in.readString();
		this.mUserName = in.readString();
		this.mParentEmail = in.readString();
		this.mIsConfirmed = in.readInt();
	}

	public static final Parcelable.Creator<ParentConfirmRequestModel> CREATOR = new Parcelable.Creator<ParentConfirmRequestModel>() {
		@Override
		public ParentConfirmRequestModel createFromParcel(Parcel source) {
			return new ParentConfirmRequestModel(source);
		}

		@Override
		public ParentConfirmRequestModel[] newArray(int size) {
			return new ParentConfirmRequestModel[size];
		}
	};
}
