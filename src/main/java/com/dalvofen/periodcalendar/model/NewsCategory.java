/*
 * A Category with an extra selection flag, which is set to true when copied from a plain Category
 * and is parceled after the base fields.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;

public class NewsCategory extends Category {

	private boolean mIsSelected;

	public NewsCategory(Category category) {
		super(category);

		mIsSelected = true;
	}

	public boolean getIsSelected() {
		return mIsSelected;
	}

	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Written as 1 or 0 after the base data, so the parcel must be read with this class's
		// CREATOR, not Category's.
		dest.writeInt(this.mIsSelected ? 1 : 0);
	}

	protected NewsCategory(Parcel in) {
		super(in);
		this.mIsSelected = in.readInt() == 1;
	}

	public static final Creator<NewsCategory> CREATOR = new Creator<NewsCategory>() {
		@Override
		public NewsCategory createFromParcel(Parcel in) {
			return new NewsCategory(in);
		}

		@Override
		public NewsCategory[] newArray(int size) {
			return new NewsCategory[size];
		}
	};

}
