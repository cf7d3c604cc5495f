/*
 * Models one question of a test for Gson, ORMLite and Parcelable at once. ORMLite stores it in the
 * "questions" table, points it at its parent Test, and loads its answers through the Answer rows'
 * questionId foreign key. Gson fills the same fields from JSON, including the answer list. The
 * Parcel keeps the id, texts, alias, number, type and answers, but not the database id or the
 * parent test. The static helpers parcelCollection and unparcelCollection carry a possibly null
 * collection across the Parcel.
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

@DatabaseTable(tableName = "questions")
public class Question implements Parcelable {

    public static final String FIELD_PRIMARY_ID = "primaryID";
    public static final String FIELD_TEXT = "text";
    public static final String FIELD_TEST_ID = "testId";
    public static final String FIELD_ID = "id";
    public static final String FIELD_ANSWERS = "answers";
    public static final String FIELD_SUBTEXT = "sub_text";
    public static final String FIELD_ALIAS = "alias";
    public static final String FIELD_TYPE = "type";

    @DatabaseField(generatedId = true, columnName = FIELD_PRIMARY_ID)
    private Long mDatabaseId;

    @SerializedName(FIELD_ID)
    @DatabaseField(columnName = FIELD_ID)
    private int mId;

    @SerializedName(FIELD_TYPE)
    @DatabaseField(columnName = FIELD_TYPE)
    private String mType;

    @SerializedName(FIELD_TEXT)
    @DatabaseField(columnName = FIELD_TEXT)
    private String mText;

    @SerializedName(FIELD_SUBTEXT)
    @DatabaseField(columnName = FIELD_SUBTEXT)
    private String mSubText;

    @DatabaseField(columnName = FIELD_TEST_ID, foreign = true, foreignAutoRefresh = true)
    private Test mParentTest;

    @SerializedName(FIELD_ALIAS)
    @DatabaseField(columnName = FIELD_ALIAS)
    private String mAlias;

    /**
     * mNumber has no ORMLite or SerializedName annotation, so it is not stored in the table. It is set
     * through setNumber and carried only by the parcel.
     */
    private int mNumber;

    /**
     * eager = true fills this collection as soon as the question is read, rather than on first
     * access.
     */
    @SerializedName(FIELD_ANSWERS)
    @ForeignCollectionField(eager = true, columnName = FIELD_ANSWERS)
    private Collection<Answer> mAnswerList;

    protected Question(Parcel in) {
        mId = in.readInt();
        mText = in.readString();
        mSubText = in.readString();
        mAlias = in.readString();
        mNumber = in.readInt();
        mType = in.readString();
        mAnswerList = unparcelCollection(in, Answer.CREATOR);
    }

    public static final Creator<Question> CREATOR = new Creator<Question>() {
        @Override
        public Question createFromParcel(Parcel in) {
            return new Question(in);
        }

        @Override
        public Question[] newArray(int size) {
            return new Question[size];
        }
    };

    // Writes the collection size (-1 for null) followed by its items
    protected static final <T extends Answer> void parcelCollection(Parcel dest, Collection<T> collection) {
        if (collection != null) {
            dest.writeInt(collection.size());
            // The copy is made because writeTypedList takes a List. writeTypedList also writes its
            // own count, so a collection of 3 puts 3, then 3 again, then the three answers.
            dest.writeTypedList(new ArrayList<T>(collection));
        } else {
            dest.writeInt(-1);
        }
    }

    /**
     * Reads the marker written by parcelCollection. A value of -1 gives back null; 0 or more
     * builds an ArrayList that readTypedList fills from the typed list that follows. This keeps
     * null and empty distinct.
     */
    protected static final <T extends Answer> Collection<T> unparcelCollection(Parcel in, Creator<T> creator) {
        Collection<T> toReturn = null;
        int size = in.readInt();

        if (size >= 0) {
            toReturn = new ArrayList<T>(size);
            // The cast holds because toReturn was created as an ArrayList just above.
            in.readTypedList((ArrayList<T>) toReturn, creator);
        }
        return toReturn;
    }

    public Question() {
    }

    /**
     * Returns a fresh copy, so edits to the result leave the question unchanged. mAnswerList must
     * not be null here, because the ArrayList copy constructor throws on null.
     */
    public List<Answer> getAnswerList() {
        return new ArrayList<>(mAnswerList);
    }

    public int getId() {
        return mId;
    }

    public int getNumber() {
        return mNumber;
    }

    public String getSubText() {
        return mSubText;
    }

    public String getText() {
        return mText;
    }

    public void setAnswerList(List<Answer> answerList) {
        mAnswerList = answerList;
    }

    public void setNumber(int number) {
        mNumber = number;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setParentTest(Test test) {
        mParentTest = test;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mText);
        dest.writeString(mSubText);
        dest.writeString(mAlias);
        dest.writeInt(mNumber);
        dest.writeString(mType);
        parcelCollection(dest, mAnswerList);
    }

    public String getType() {
        return mType;
    }

    public String getAlias() {
        return mAlias;
    }

}
