/*
 * Represents one stored test result read from JSON: its id, a parent id, the creation time, an
 * absorbency string and the list of question-answer pairs. The whole record travels through a
 * Parcel, including each HistoryItem and, through it, the nested Question and Answer.
 * writeToParcel and the protected constructor share one field order.
 */
package com.dalvofen.periodcalendar.model.test;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HistoryTestResponse implements Parcelable {

    @SerializedName("id")
    private String mId;

    @SerializedName("parent_id")
    private String mParentId;

    @SerializedName("created_at")
    private String mCreateDate;

    @SerializedName("absorbency")
    private String mAbsorbency;

    @SerializedName("results")
    private List<HistoryItem> mResults;

    /**
     * The order here is id, creation date, absorbency, parent id, then results, which is not the
     * declaration order. Any change must be mirrored in writeToParcel, or strings land in the
     * wrong fields.
     */
    protected HistoryTestResponse(Parcel in) {
        mId = in.readString();
        mCreateDate = in.readString();
        mAbsorbency = in.readString();
        mParentId = in.readString();
        mResults = in.createTypedArrayList(HistoryItem.CREATOR);
    }

    public static final Creator<HistoryTestResponse> CREATOR = new Creator<HistoryTestResponse>() {
        @Override
        public HistoryTestResponse createFromParcel(Parcel in) {
            return new HistoryTestResponse(in);
        }

        @Override
        public HistoryTestResponse[] newArray(int size) {
            return new HistoryTestResponse[size];
        }
    };

    public String getAbsorbency() {
        return mAbsorbency;
    }

    public String getId() {
        return mId;
    }

    public String getParentId() {
        return mParentId;
    }

    public List<HistoryItem> getResults() {
        return mResults;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCreateDate);
        dest.writeString(mAbsorbency);
        dest.writeString(mParentId);
        dest.writeTypedList(mResults);
    }
}
