/*
 * Models a test for Gson, ORMLite and Parcelable together. Gson fills the id, title, alias and
 * questions from JSON, ORMLite keeps the test in the "tests" table, and a Parcel carries the id,
 * title, language, alias and questions. Loading a Test from the database eagerly pulls in its
 * questions and, one level further, their answers.
 */
package com.dalvofen.periodcalendar.model.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "tests")
public class Test implements Parcelable {

    public static final String FIELD_PRIMARY_ID = "primaryID";
    public static final String FIELD_TITLE = "title";
    public static final String FIELD_LANGUAGE = "language";
    public static final String FIELD_QUESTIONS = "questions";
    public static final String FIELD_ID = "id";
    public static final String FIELD_ALIAS = "alias";

    @SerializedName(FIELD_ID)
    @DatabaseField(columnName = FIELD_ID)
    private int mId;

    @DatabaseField(generatedId = true, columnName = FIELD_PRIMARY_ID)
    private Long mDatabaseId;

    @SerializedName(FIELD_TITLE)
    @DatabaseField(columnName = FIELD_TITLE)
    private String mTitle;

    /**
     * The only data field without a SerializedName key. It is filled through setLanguage.
     */
    @DatabaseField(columnName = FIELD_LANGUAGE)
    private String mLanguage;

    @SerializedName(FIELD_ALIAS)
    @DatabaseField(columnName = FIELD_ALIAS)
    private String mAlias;

    /**
     * maxEagerLevel = 2 lets eager loading also reach each question's own eager answer collection.
     * With ORMLite's default of one level, those nested answers would not be loaded.
     */
    @SerializedName(FIELD_QUESTIONS)
    @ForeignCollectionField(eager = true, columnName = FIELD_QUESTIONS, maxEagerLevel = 2)
    private Collection<Question> mQuestionList;

    /**
     * The field order matches writeToParcel: id, title, language, alias, then the question
     * collection written by parcelCollection.
     */
    protected Test(Parcel in) {
        mId = in.readInt();
        mTitle = in.readString();
        mLanguage = in.readString();
        mAlias = in.readString();
        mQuestionList = unparcelCollection(in, Question.CREATOR);
    }

    public static final Creator<Test> CREATOR = new Creator<Test>() {
        @Override
        public Test createFromParcel(Parcel in) {
            return new Test(in);
        }

        @Override
        public Test[] newArray(int size) {
            return new Test[size];
        }
    };

    public Test() {
    }

    public String getAlias() {
        return mAlias;
    }

    public int getId() {
        return mId;
    }

    public String getLanguage() {
        return mLanguage;
    }

    /**
     * Copies into a new list on each call, so sorting or editing the result does not change the
     * stored collection. The collection must not be null here.
     */
    public List<Question> getQuestionList() {
        return new ArrayList<>(mQuestionList);
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    // Writes the collection size (-1 for null) followed by its items
    protected static final <T extends Question> void parcelCollection(Parcel dest, Collection<T> collection) {
        if (collection != null) {
            dest.writeInt(collection.size());
            dest.writeTypedList(new ArrayList<T>(collection));
        } else {
            dest.writeInt(-1);
        }
    }

    /**
     * Works like the Answer version in Question: a leading -1 restores null, and any other count
     * restores an ArrayList that readTypedList fills through Question.CREATOR. That CREATOR in
     * turn rebuilds each question's answers.
     */
    protected static final <T extends Question> Collection<T> unparcelCollection(Parcel in, Creator<T> creator) {
        Collection<T> toReturn = null;
        int size = in.readInt();

        if (size >= 0) {
            toReturn = new ArrayList<T>(size);
            in.readTypedList((ArrayList<T>) toReturn, creator);
        }
        return toReturn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mTitle);
        dest.writeString(mLanguage);
        dest.writeString(mAlias);
        parcelCollection(dest, mQuestionList);
    }

    public void setLanguage(String language) {
        mLanguage = language;
    }
}
