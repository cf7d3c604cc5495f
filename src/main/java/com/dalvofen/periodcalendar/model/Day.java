/*
 * Represents one calendar day with its type (regular, period or ovulation), daily markers such as
 * mood, note, weight and temperature, and a sync flag. It is stored as a row in calendar_days,
 * mapped to JSON with Gson and passed through Android parcels. The string id is the primary key
 * and is built by DateUtil from the date, while the numeric day, month and year drive equals,
 * hashCode and equalsDate. Markers arrive as a Marker and are copied in with setMarker, and
 * updateDate refills the numeric date from a yyyy-MM-dd string.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvofen.periodcalendar.util.CommaJoiner;
import com.dalvofen.periodcalendar.util.DateUtil;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@DatabaseTable(tableName = "calendar_days")
public class Day implements Parcelable {

    public static final String SEXUAL_ACTIVITY_FIELD = "sexual_activity";
    public static final String TEMP_FIELD = "temp";
    public static final String NOTE_FIELD = "note";
    public static final String WEIGHT_FIELD = "weight";
    public static final String HEALTH_STATUS = "health_status";
    public static final String MOODS_FIELD = "moods";
    public static final String YEAR_FIELD = "year";
    public static final String MONTH_FIELD = "month";
    public static final String DAY_FIELD = "day";
    public static final String ID = "id";
    public static final String DAY_TYPE_FIELD = "day_type";
    public static final String SYNC_FIELD = "sync";

    /**
     * Values for mNeedSync; a new Day starts at 0, which is NO_NEED_SYNC, until setNeedSync
     * changes it.
     */
    public static final int NEED_SYNC = 1;
    public static final int NO_NEED_SYNC = 0;

    public static final int REGULAR = 0;
    public static final int PERIOD = 1;
    public static final int OVULATION = 2;

    /**
     * Tags ints that hold REGULAR, PERIOD or OVULATION; it declares no retention or members and
     * checks nothing, so any int still compiles.
     */
    public @interface DayType {
    }

    /**
     * Primary key, exchanged in JSON as date; only the constructors and setId write it, so setDay,
     * setMonth, setYear and updateDate leave it as it was.
     */
    @DatabaseField(columnName = ID, id = true)
    @SerializedName("date")
    private String mId;

    @DatabaseField(columnName = DAY_FIELD)
    private int mDay;

    @DatabaseField(columnName = MONTH_FIELD)
    private int mMonth;

    @DatabaseField(columnName = YEAR_FIELD)
    private int mYear;

    /**
     * Exchanged in JSON under is_checked and defaulting to REGULAR.
     */
    @DatabaseField(columnName = DAY_TYPE_FIELD)
    @SerializedName("is_checked")
    @DayType
    private int mDayType = REGULAR;

    @SerializedName("sexual_activity")
    @DatabaseField(columnName = SEXUAL_ACTIVITY_FIELD)
    String mSexualActivity;

    @SerializedName("mood")
    @DatabaseField(columnName = MOODS_FIELD)
    String mMood;

    @SerializedName("health_status")
    @DatabaseField(columnName = HEALTH_STATUS)
    String mHealthStatus;

    @SerializedName("note")
    @DatabaseField(columnName = NOTE_FIELD)
    String mNote;

    @SerializedName("weight")
    @DatabaseField(columnName = WEIGHT_FIELD)
    float mWeight;

    @SerializedName("temperature")
    @DatabaseField(columnName = TEMP_FIELD)
    float mTemperature;

    @DatabaseField(columnName = SYNC_FIELD)
    int mNeedSync;


    public Day() {
    }

    /**
     * The id is formatted by DateUtil.formatDate from the same three numbers given here; the type
     * stays REGULAR.
     */
    public Day(int day, int month, int year) {
        mDay = day;
        mMonth = month;
        mYear = year;
        mId = DateUtil.formatDate(day, month, year);

    }

    /**
     * Reads the twelve fields in the order writeToParcel writes them; the two methods must change
     * together.
     */
    protected Day(Parcel in) {
        mId = in.readString();
        mDay = in.readInt();
        mMonth = in.readInt();
        mYear = in.readInt();
        mDayType = in.readInt();
        mSexualActivity = in.readString();
        mMood = in.readString();
        mHealthStatus = in.readString();
        mNote = in.readString();
        mWeight = in.readFloat();
        mTemperature = in.readFloat();
        mNeedSync = in.readInt();
    }

    /**
     * The id comes from DateUtil.formatCalendarDay and the numbers straight from the CalendarDay,
     * so months use the CalendarDay's own numbering; markers stay unset and the sync flag stays 0.
     */
    public Day(CalendarDay calendarDay, @DayType int dayType) {
        mId = DateUtil.formatCalendarDay(calendarDay);
        mDay = calendarDay.getDay();
        mMonth = calendarDay.getMonth();
        mYear = calendarDay.getYear();
        mDayType = dayType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mDay);
        dest.writeInt(mMonth);
        dest.writeInt(mYear);
        dest.writeInt(mDayType);
        dest.writeString(mSexualActivity);
        dest.writeString(mMood);
        dest.writeString(mHealthStatus);
        dest.writeString(mNote);
        dest.writeFloat(mWeight);
        dest.writeFloat(mTemperature);
        dest.writeInt(mNeedSync);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Day> CREATOR = new Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };

    /**
     * Two days are equal when day, month and year match; id, type and markers are ignored. Null
     * or anything other than a Day is never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Day)) {
            return false;
        }
        Day day = (Day) obj;
        return (day.getDay() == getDay() && day.getMonth() == getMonth() && day.getYear() == getYear());
    }

    /**
     * Built from the same three fields as equals, so equal days hash alike; for year 2017, month
     * 2, day 5, (2017 * 12 + 2) * 31 + 5 gives 750391.
     */
    @Override
    public int hashCode() {
        return (getYear() * 12 + getMonth()) * 31 + getDay();
    }

    /**
     * Compares the raw numbers with no conversion, so it matches only when both sides number
     * months the same way.
     */
    public boolean equalsDate(CalendarDay calendarDay) {
        return (calendarDay.getDay() == getDay() && calendarDay.getMonth() == getMonth() && calendarDay.getYear() == getYear());
    }

    /**
     * Joins mood, sexual activity and health status, in that order, through CommaJoiner.
     */
    public String getAllMoods() {
        return CommaJoiner.join(mMood, mSexualActivity, mHealthStatus);
    }

    public int getDay() {
        return mDay;
    }

    @DayType
    public int getDayType() {
        return mDayType;
    }

    public String getHealthStatus() {
        return mHealthStatus;
    }

    public String getId() {
        return mId;
    }

    public int getMonth() {
        return mMonth;
    }

    public String getMoods() {
        return mMood;
    }

    public String getNote() {
        return mNote;
    }

    public String getSexualActivity() {
        return mSexualActivity;
    }

    public float getTemp() {
        return mTemperature;
    }

    public float getWeight() {
        return mWeight;
    }

    public int getYear() {
        return mYear;
    }

    public void setDay(int day) {
        this.mDay = day;
    }

    public void setDayType(@DayType int dayType) {
        this.mDayType = dayType;
    }

    public void setHealthStatus(String healthStatus) {
        this.mHealthStatus = healthStatus;
    }

    public void setId(String id) {
        this.mId = id;
    }

    /**
     * Overwrites all six marker fields with the Marker's values, nulls included; date, type, id
     * and sync flag are untouched, and a null marker throws NullPointerException.
     */
    public void setMarker(Marker marker) {
        mWeight = marker.weight;
        mTemperature = marker.temperature;
        mNote = marker.note;
        mSexualActivity = marker.sexual_activity;
        mHealthStatus = marker.health_status;
        mMood = marker.mood;
    }

    public void setMonth(int month) {
        this.mMonth = month;
    }

    public void setMoods(String moods) {
        this.mMood = moods;
    }

    public void setNeedSync(int needSync) {
        this.mNeedSync = needSync;
    }

    public void setNote(String note) {
        this.mNote = note;
    }

    public void setSexualActivity(String sexualActivity) {
        this.mSexualActivity = sexualActivity;
    }

    public void setTemp(float temp) {
        this.mTemperature = temp;
    }

    public void setWeight(float weight) {
        this.mWeight = weight;
    }

    public void setYear(int year) {
        this.mYear = year;
    }

    /**
     * Expects "yyyy-MM-dd". Calendar.MONTH is zero-based, so "2017-03-05" sets mDay 5, mMonth 2
     * and mYear 2017. A date that does not parse leaves the three fields unchanged.
     */
    public void updateDate(String date) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return;
        }
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mMonth = calendar.get(Calendar.MONTH);
        mYear = calendar.get(Calendar.YEAR);
    }
}
