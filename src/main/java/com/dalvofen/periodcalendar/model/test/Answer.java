/*
 * Models one answer option of a test question. Gson fills it from JSON, ORMLite stores it in the
 * "answers" table linked to its Question, and Parcelable passes it between components. Only the
 * id, text, correctness flag and alias cross a Parcel; the database id and the parent question are
 * not carried.
 */
package com.dalvofen.periodcalendar.model.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "answers")
public class Answer implements Parcelable {

    public static final String FIELD_PRIMARY_ID = "primaryID";
    public static final String FIELD_ID = "id";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_QUESTION_ID = "questionId";
    public static final String FIELD_IS_RIGHT = "is_right";
    public static final String FIELD_ALIAS = "alias";

    @DatabaseField(generatedId = true, columnName = FIELD_PRIMARY_ID)
    private Long mDatabaseId;

    /**
     * With no columnName, ORMLite names this column and the other plain columns after the Java
     * field, so here the FIELD_ constants serve only as JSON keys.
     */
    @SerializedName(FIELD_ID)
    @DatabaseField
    private int mId;

    @SerializedName(FIELD_TEXT)
    @DatabaseField
    private String mText;

    /**
     * Stored in column questionId as the question's database id; foreignAutoRefresh makes ORMLite
     * load the referenced Question when an answer is read.
     */
    @DatabaseField(foreign = true, columnName = FIELD_QUESTION_ID, foreignAutoRefresh = true)
    private Question mParentQuestion;

    @SerializedName(FIELD_IS_RIGHT)
    @DatabaseField
    private int mIsRight;

    @SerializedName(FIELD_ALIAS)
    @DatabaseField
    private String mAlias;

    protected Answer(Parcel in) {
        mId = in.readInt();
        mText = in.readString();
        mIsRight = in.readInt();
        mAlias = in.readString();
    }

    public static final Creator<Answer> CREATOR = new Creator<Answer>() {
        @Override
        public Answer createFromParcel(Parcel in) {
            return new Answer(in);
        }

        @Override
        public Answer[] newArray(int size) {
            return new Answer[size];
        }
    };

    public Answer() {
    }

    public Answer(int id, String text) {
        mId = id;
        mText = text;
        mIsRight = 0;
    }

    public String getAlias() {
        return mAlias;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    /**
     * Any positive stored value counts as right, so 1 gives true and 0 or a negative value gives
     * false.
     */
    public boolean isRight() {
        return mIsRight > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setParentQuestion(Question parentQuestion) {
        mParentQuestion = parentQuestion;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mText);
        dest.writeInt(mIsRight);
        dest.writeString(mAlias);
    }

    /**
     * Equality and hash both use only mId, so two answers with the same id but different text are
     * equal and fall into the same hash bucket.
     */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof Answer && ((Answer) obj).mId == mId;
    }

    @Override
    public int hashCode() {
        return mId;
    }
}
