/*
 * Holds one news article as Gson maps it from JSON keys such as title, content and created_at,
 * with its categories kept as a list of Category. writeToParcel and the Parcel constructor handle
 * the fields in one shared order, ending with the category list. Getters expose the fields
 * directly, and only the preview picture has a setter.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewsItem implements Parcelable {

	@SerializedName("id")
	int mId;

	@SerializedName("title")
	String mTitle;

	@SerializedName("description")
	String mDescription;

	@SerializedName("picture")
	String mPicture;

	@SerializedName("source_url")
	String mSourceURL;

	@SerializedName("picture_preview")
	String mPicturePreview;

	@SerializedName("content")
	String mContent;

	@SerializedName("created_at")
	String mCreationDate;

	/**
	 * Initialized here because the Parcel constructor fills this existing list in place with
	 * readTypedList instead of creating a new one.
	 */
	@SerializedName("newsCategories")
	List<Category> mNewsCategories = new ArrayList<>();

	public String getContent() {
		return mContent;
	}

	public String getCreationDate() {
		return mCreationDate;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Returns the live list, so changes made by a caller affect this item.
	 */
	public List<Category> getNewsCategories() {
		return mNewsCategories;
	}

	public String getPicture() {
		return mPicture;
	}

	public String getPicturePreview() {
		return mPicturePreview;
	}

	public void setPicturePreview(String picturePreview) {
		mPicturePreview = picturePreview;
	}

	public String getSourceURL() {
		return mSourceURL;
	}

	public String getTitle() {
		return mTitle;
	}

	/**
	 * Reads in the same sequence writeToParcel writes: the id, seven strings, then the typed
	 * category list. A new field must be added at the same position in both methods.
	 */
	protected NewsItem(Parcel in) {
		this.mId = in.readInt();
		this.mTitle = in.readString();
		this.mDescription = in.readString();
		this.mPicture = in.readString();
		this.mSourceURL = in.readString();
		this.mPicturePreview = in.readString();
		this.mContent = in.readString();
		this.mCreationDate = in.readString();
		in.readTypedList(this.mNewsCategories, Category.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mId);
		dest.writeString(this.mTitle);
		dest.writeString(this.mDescription);
		dest.writeString(this.mPicture);
		dest.writeString(this.mSourceURL);
		dest.writeString(this.mPicturePreview);
		dest.writeString(this.mContent);
		dest.writeString(this.mCreationDate);
		dest.writeTypedList(this.mNewsCategories);
	}

	public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
		@Override
		public NewsItem createFromParcel(Parcel source) {
			return new NewsItem(source);
		}

		@Override
		public NewsItem[] newArray(int size) {
			return new NewsItem[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}
}
