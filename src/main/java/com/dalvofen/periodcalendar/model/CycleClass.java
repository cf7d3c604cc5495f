/*
 * Describes one cycle: its length, a Day, the period length, an ovulation value and whether the
 * fertility window is enabled, and passes these through Android parcels. The constructor sets only
 * duration and day. Period length and ovulation stay 0 and the flag stays false until the setters
 * run.
 */
package com.dalvofen.periodcalendar.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CycleClass implements Parcelable {
    public int duration;
    public Day day;
    public int periodDuration;
    public int ovulation;
    public boolean isFertilityWindow;

    public CycleClass(int duration, Day day) {
        this.duration = duration;
        this.day = day;
    }

    /**
     * Reads duration, day, period duration, ovulation and the fertility flag, matching
     * writeToParcel. Day's own class loader is used so the nested Parcelable can be found.
     */
    protected CycleClass(Parcel in) {
        duration = in.readInt();
        day = in.readParcelable(Day.class.getClassLoader());
        periodDuration = in.readInt();
        ovulation = in.readInt();
        // The flag travels as the int 1 or 0, and any value other than 1 reads back as false.
        isFertilityWindow = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        // day is written as a nested Parcelable; writeParcelable accepts null, and it reads back
        // as null.
        dest.writeParcelable(day, flags);
        dest.writeInt(periodDuration);
        dest.writeInt(ovulation);
        dest.writeInt(isFertilityWindow ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CycleClass> CREATOR = new Creator<CycleClass>() {
        @Override
        public CycleClass createFromParcel(Parcel in) {
            return new CycleClass(in);
        }

        @Override
        public CycleClass[] newArray(int size) {
            return new CycleClass[size];
        }
    };

    public Day getDay() {
        return day;
    }

    public int getDuration() {
        return duration;
    }

    public int getOvulation() {
        return ovulation;
    }

    public void setFertilityWindowEnable(boolean fertilityWindow) {
        isFertilityWindow = fertilityWindow;
    }

    public void setOvulation(int ovulation) {
        this.ovulation = ovulation;
    }

    public void setPeriodDuration(int periodDuration) {
        this.periodDuration = periodDuration;
    }
}
