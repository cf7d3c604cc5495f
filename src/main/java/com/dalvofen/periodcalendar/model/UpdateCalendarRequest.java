/*
 * Request body that Gson serializes as current_date plus a dates array of Day objects, and that
 * can also be passed between Android components in a Parcel.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UpdateCalendarRequest implements Parcelable {

	@SerializedName("current_date")
	private String mCurrentDate;

	@SerializedName("dates")
	List<Day> mDayList = new ArrayList<>();

	/**
	 * Keeps the caller's list itself, replacing the empty initial list. Passing null leaves
	 * mDayList null.
	 */
	public UpdateCalendarRequest(String currentDate, List<Day> dayList) {
		mCurrentDate = currentDate;
		mDayList = dayList;
	}

	/**
	 * createTypedArrayList builds a new list from the parcel, so the field initializer plays no
	 * part on this path.
	 */
	protected UpdateCalendarRequest(Parcel in) {
		this.mCurrentDate = in.readString();
		this.mDayList = in.createTypedArrayList(Day.CREATOR);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.mCurrentDate);
		dest.writeTypedList(this.mDayList);
	}

	public static final Creator<UpdateCalendarRequest> CREATOR = new Creator<UpdateCalendarRequest>() {
		@Override
		public UpdateCalendarRequest createFromParcel(Parcel source) {
			return new UpdateCalendarRequest(source);
		}

		@Override
		public UpdateCalendarRequest[] newArray(int size) {
			return new UpdateCalendarRequest[size];
		}
	};
}
