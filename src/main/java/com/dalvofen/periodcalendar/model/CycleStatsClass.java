/*
 * Holds cycle statistics: average period and cycle durations and the list of all CycleClass
 * entries. It computes nothing. Each value is 0 or null until its setter is called, and the list
 * is stored and returned as the same reference.
 */
package com.dalvofen.periodcalendar.model;

import java.util.List;

public class CycleStatsClass {

    private int mAveragePeriodDuration;
    private int mAverageCycleDuration;

    private List<CycleClass> mAllCycles;

    public List<CycleClass> getAllCycles() {
        return mAllCycles;
    }

    public int getAverageCycleDuration() {
        return mAverageCycleDuration;
    }

    public int getAveragePeriodDuration() {
        return mAveragePeriodDuration;
    }

    public void setAllCycles(List<CycleClass> allCycles) {
        mAllCycles = allCycles;
    }

    public void setAverageCycleDuration(int averageCycleDuration) {
        mAverageCycleDuration = averageCycleDuration;
    }

    public void setAveragePeriodDuration(int averagePeriodDuration) {
        mAveragePeriodDuration = averagePeriodDuration;
    }
}
