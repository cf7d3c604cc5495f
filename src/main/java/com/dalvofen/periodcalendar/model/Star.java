/*
 * ORMLite row in the stars table, also filled by Gson, pairing a product id (the primary key) with
 * a starred value, so each product has at most one row.
 */
package com.dalvofen.periodcalendar.model;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "stars")
public class Star {

	public static final String ID = "id_product";
	public static final String STARRED = "starred";
	@SerializedName("product_id")
	@DatabaseField(columnName = ID, id = true)
	private Integer mId;

	/**
	 * A boxed Integer, so it stays null when no value is set.
	 */
	@SerializedName("star")
	@DatabaseField(columnName = STARRED)
	private Integer mStarred;

	// Default constructor required for ORM Lite
	public Star() {
	}

	public Integer getId() {
		return mId;
	}

	public Integer getStarred() {
		return mStarred;
	}


	public Star(Integer id, Integer starred) {
		mId = id;
		mStarred = starred;
	}

}
