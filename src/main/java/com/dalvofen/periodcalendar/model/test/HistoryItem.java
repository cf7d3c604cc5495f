/*
 * Pairs one Question with the Answer given to it in a past test result, as Gson reads them from
 * the "question" and "answer" keys, and carries that pair across a Parcel.
 */
package com.dalvofen.periodcalendar.model.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class HistoryItem implements Parcelable {

    @SerializedName("question")
    private Question mQuestion;

    @SerializedName("answer")
    private Answer mAnswer;

    /**
     * Each object is read with its own class's loader so that Android can find the Question and
     * Answer CREATORs. Reading the question before the answer mirrors writeToParcel.
     */
    protected HistoryItem(Parcel in) {
        mQuestion = in.readParcelable(Question.class.getClassLoader());
        mAnswer = in.readParcelable(Answer.class.getClassLoader());
    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel in) {
            return new HistoryItem(in);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };

    public Answer getAnswer() {
        return mAnswer;
    }

    public Question getQuestion() {
        return mQuestion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mQuestion, flags);
        dest.writeParcelable(mAnswer, flags);
    }
}
