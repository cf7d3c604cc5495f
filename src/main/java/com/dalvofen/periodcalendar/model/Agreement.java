/*
 * Holds one agreement document (its name, title, content and language) as an ORMLite row in the
 * agreements table, a Gson target and an Android Parcelable. Content is filled separately from the
 * three-argument constructor through setContent. The parcel constructor reads fields in the exact
 * order writeToParcel writes them.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "agreements")
public class Agreement implements Parcelable {

    public static final String LICENSE = "license";
    public static final String PRIVACY_STATEMENT = "priv_stat";

    /**
     * These two match the column names ORMLite derives for the name and language fields, since
     * those annotations set no columnName.
     */
    public static final String NAME_FIELD = "name";
    public static final String LANGUAGE_FIELD = "language";

    @DatabaseField
    @SerializedName("name")
    String name;

    /**
     * language has no SerializedName, so Gson uses the field name itself as its JSON key.
     */
    @DatabaseField
    String language;

    @DatabaseField
    @SerializedName("title")
    String title;

    @DatabaseField
    @SerializedName("content")
    String content;

    public Agreement() {
    }

    /**
     * content stays null here until setContent is called.
     */
    public Agreement(String name, String title, String language) {
        this.name = name;
        this.title = title;
        this.language = language;
    }

    /**
     * Reads name, title, content, language; this order must stay in step with writeToParcel or
     * values land in the wrong fields.
     */
    protected Agreement(Parcel in) {
        name = in.readString();
        title = in.readString();
        content = in.readString();
        language = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(language);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Agreement> CREATOR = new Creator<Agreement>() {
        @Override
        public Agreement createFromParcel(Parcel in) {
            return new Agreement(in);
        }

        @Override
        public Agreement[] newArray(int size) {
            return new Agreement[size];
        }
    };

    public String getContent() {
        return content;
    }

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
