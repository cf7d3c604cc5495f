/*
 * Carries a user's profile between JSON, via Gson keys, and Android parcels: names, email with its
 * confirmation status and a pending email, birthday, first day of the last cycle, and average
 * cycle and period lengths. The no-argument constructor sets every string to empty, the status to
 * NOT_CONFIRMED and both averages to -1. The parcel constructor and writeToParcel move the nine
 * fields in one shared order. Dates are kept as strings, so no parsing happens here.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppUser implements Parcelable {

    /**
     * Values for mEmailStatus; it starts at NOT_CONFIRMED, and setEmailStatus accepts any int
     * without checking.
     */
    public static final int NOT_CONFIRMED = 0;
    public static final int CONFIRMED = 1;

    @SerializedName("first_name")
    String mFirstName;

    @SerializedName("last_name")
    String mLastName;

    @SerializedName("email")
    String mEmail;

    @SerializedName("email_status")
    int mEmailStatus = NOT_CONFIRMED;

    @SerializedName("email_temp")
    String mEmailTemp;


    @SerializedName("birthday")
    String mBirthday;

    @SerializedName("firstday_lastcycle")
    String mFirstDayLastCycle;

    /**
     * -1 is the starting value for both averages until a duration is set or read.
     */
    @SerializedName("avg_cycle_duration")
    int mAverageCycleDuration = -1;

    @SerializedName("avg_period_duration")
    int mAveragePeriodDuration = -1;

    /**
     * Gson uses a no-argument constructor when one exists, so keys missing from the JSON keep
     * these empty-string and -1 defaults rather than null or 0.
     */
    public AppUser() {
        mFirstName = "";
        mLastName = "";
        mEmail = "";
        mEmailStatus = NOT_CONFIRMED;
        mEmailTemp = "";
        mBirthday = "";
        mFirstDayLastCycle = "";
        mAverageCycleDuration = -1;
        mAveragePeriodDuration = -1;
    }

    /**
     * Strings and ints are read in the order writeToParcel writes them; adding a field means
     * adding it at the same position in both methods.
     */
    protected AppUser(Parcel in) {
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
        mEmailStatus = in.readInt();
        mEmailTemp = in.readString();
        mBirthday = in.readString();
        mFirstDayLastCycle = in.readString();
        mAverageCycleDuration = in.readInt();
        mAveragePeriodDuration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmail);
        dest.writeInt(mEmailStatus);
        dest.writeString(mEmailTemp);
        dest.writeString(mBirthday);
        dest.writeString(mFirstDayLastCycle);
        dest.writeInt(mAverageCycleDuration);
        dest.writeInt(mAveragePeriodDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AppUser> CREATOR = new Creator<AppUser>() {
        @Override
        public AppUser createFromParcel(Parcel in) {
            return new AppUser(in);
        }

        @Override
        public AppUser[] newArray(int size) {
            return new AppUser[size];
        }
    };

    public String getBirthday() {
        return mBirthday;
    }

    /**
     * getCycleDuration and getPeriodDuration return the averages, so -1 comes back when none was
     * set.
     */
    public int getCycleDuration() {
        return mAverageCycleDuration;
    }

    public String getEmail() {
        return mEmail;
    }

    public int getEmailStatus() {
        return mEmailStatus;
    }

    public String getEmailTemp() {
        return mEmailTemp;
    }

    public String getFirstDayLastCycle() {
        return mFirstDayLastCycle;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public int getPeriodDuration() {
        return mAveragePeriodDuration;
    }

    public void setBirthday(String birthday) {
        this.mBirthday = birthday;
    }

    public void setCycleDuration(int durationCycle) {
        this.mAverageCycleDuration = durationCycle;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public void setEmailStatus(int emailStatus) {
        this.mEmailStatus = emailStatus;
    }

    public void setEmailTemp(String emailTemp) {
        this.mEmailTemp = emailTemp;
    }

    public void setFirstDayLastCycle(String firstDayLastCycle) {
        this.mFirstDayLastCycle = firstDayLastCycle;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public void setPeriodDuration(int durationPeriod) {
        this.mAveragePeriodDuration = durationPeriod;
    }
}
