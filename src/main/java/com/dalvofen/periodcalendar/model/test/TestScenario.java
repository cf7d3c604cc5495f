/*
 * Maps one test scenario to a row of the ORMLite table testScenario, with every answer kept as a
 * string column. The column-name constants are the same strings the field annotations use, so
 * queries built with them match the schema. Rows are filled through the seven-argument
 * constructor, and only the next-absorbency value is read back here.
 */
package com.dalvofen.periodcalendar.model.test;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "testScenario")
public class TestScenario {

    public static final String FIELD_PRIMARY_ID = "primaryID";
    public static final String FIELD_PRODUCT_USED = "productUsed";
    public static final String FIELD_HOURS_WORN = "hoursWorn";
    public static final String FIELD_LEAK = "leak";
    public static final String FIELD_DISCOMFORT = "discomfort";
    public static final String FIELD_FLOW_EXPECTATION = "flowExpectation";
    public static final String FIELD_ACTIVITY_EXPECTATION = "activityExpectation";
    public static final String FIELD_ABSORBENCY_NEXT = "absorbencyNext";

    /**
     * ORMLite assigns this id on insert, so it stays null until the object is stored; the boxed
     * Long is what allows that null.
     */
    @DatabaseField(generatedId = true, columnName = FIELD_PRIMARY_ID)
    private Long mDatabaseId;
    @DatabaseField(columnName = FIELD_PRODUCT_USED)
    private String mProductUsed;
    @DatabaseField(columnName = FIELD_HOURS_WORN)
    private String mHoursWorn;
    @DatabaseField(columnName = FIELD_LEAK)
    private String mLeak;
    @DatabaseField(columnName = FIELD_DISCOMFORT)
    private String mDiscomfort;
    @DatabaseField(columnName = FIELD_FLOW_EXPECTATION)
    private String mFlowExpectation;
    @DatabaseField(columnName = FIELD_ACTIVITY_EXPECTATION)
    private String mActivityExpectation;
    @DatabaseField(columnName = FIELD_ABSORBENCY_NEXT)
    private String mAbsorbencyNext;


    /**
     * Leaves every field null; ORMLite then fills them from the row by reflection.
     */
    public TestScenario() {
        //need for ormlite
    }

    public TestScenario(String productUsed, String hoursWorn, String leak, String discomfort, String flowExpectation, String activityExpectation, String absorbencyNext) {
        mProductUsed = productUsed;
        mHoursWorn = hoursWorn;
        mLeak = leak;
        mDiscomfort = discomfort;
        mFlowExpectation = flowExpectation;
        mActivityExpectation = activityExpectation;
        mAbsorbencyNext =absorbencyNext;
    }

    public String getAbsorbencyNext() {
        return mAbsorbencyNext;
    }


}
