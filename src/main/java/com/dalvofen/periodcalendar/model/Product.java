/*
 * Describes one product as Gson maps it from JSON, with its images and categories as nested lists
 * and an is_starred int. The public no-argument constructor and the setters allow building or
 * editing an instance in code. The Parcel constructor and writeToParcel move the same eight fields
 * between Android components in one fixed order.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Product implements Parcelable {

	@SerializedName("id")
	private int mId;

	@SerializedName("name")
	private String mProductName;

	@SerializedName("absorbency")
	private int mAbsorbency;

	@SerializedName("description")
	private String mDescription;

	@SerializedName("content")
	private String mContent;

	/**
	 * Both lists start empty so the Parcel constructor can fill them in place with readTypedList.
	 * setImageList and setCategoryList replace these references with the caller's list.
	 */
	@SerializedName("productImages")
	private List<ProductImage> mImageList = new ArrayList<>();

	@SerializedName("productCategories")
	private List<Category> mCategoryList = new ArrayList<>();

	@SerializedName("is_starred")
	private int mIsStarred;


	public Product() {
	}

	/**
	 * The order must match writeToParcel: id, name, absorbency, description, content, images,
	 * categories, then the starred flag. Each list is read with its own element CREATOR.
	 */
	protected Product(Parcel in) {
		this.mId = in.readInt();
		this.mProductName = in.readString();
		this.mAbsorbency = in.readInt();
		this.mDescription = in.readString();
		this.mContent = in.readString();
		in.readTypedList(this.mImageList, ProductImage.CREATOR);
		in.readTypedList(this.mCategoryList, Category.CREATOR);
		this.mIsStarred = in.readInt();
	}


	public int getAbsorbency() {
		return mAbsorbency;
	}

	public List<Category> getCategoryList() {
		return mCategoryList;
	}

	public String getContent() {
		return mContent;
	}

	public String getDescription() {
		return mDescription;
	}

	public int getId() {
		return mId;
	}

	/**
	 * Returns the stored list itself, not a copy, so edits by the caller change this product.
	 */
	public List<ProductImage> getImageList() {
		return mImageList;
	}

	public int getIsStarred() {
		return mIsStarred;
	}

	public String getProductName() {
		return mProductName;
	}

	public void setAbsorbency(int absorbency) {
		mAbsorbency = absorbency;
	}

	public void setCategoryList(List<Category> categoryList) {
		mCategoryList = categoryList;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setId(int id) {
		mId = id;
	}

	public void setImageList(List<ProductImage> imageList) {
		mImageList = imageList;
	}

	public void setIsStarred(int isStarred) {
		mIsStarred = isStarred;
	}

	public void setProductName(String productName) {
		mProductName = productName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mId);
		dest.writeString(this.mProductName);
		dest.writeInt(this.mAbsorbency);
		dest.writeString(this.mDescription);
		dest.writeString(this.mContent);
		dest.writeTypedList(this.mImageList);
		dest.writeTypedList(this.mCategoryList);
		dest.writeInt(this.mIsStarred);
	}

	public static final Creator<Product> CREATOR = new Creator<Product>() {
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}

		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
	};
}
