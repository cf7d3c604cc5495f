/*
 * Holds one FAQ entry (numeric id, question and answer) read from JSON by Gson and passed through
 * Android parcels. There are no setters, so fields are set only by Gson or by the parcel
 * constructor. That constructor reads id, question and answer in the order writeToParcel writes
 * them.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FAQ implements Parcelable {

    @SerializedName("id")
    private int mId;

    @SerializedName("question")
    private String mQuestion;

    @SerializedName("answer")
    private String mAnswer;

    public FAQ() {
    }

    protected FAQ(Parcel in) {
        mId = in.readInt();
        mQuestion = in.readString();
        mAnswer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mId);
        dest.writeString(mQuestion);
        dest.writeString(mAnswer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FAQ> CREATOR = new Creator<FAQ>() {
        @Override
        public FAQ createFromParcel(Parcel in) {
            return new FAQ(in);
        }

        @Override
        public FAQ[] newArray(int size) {
            return new FAQ[size];
        }
    };

    public String getAnswer() {
        return mAnswer;
    }

    public int getId() {
        return mId;
    }

    public String getQuestion() {
        return mQuestion;
    }
}
