/*
 * Holds one completed test as it travels as JSON: Gson maps each field by its SerializedName, so
 * the JSON keys stay fixed even if a field is renamed, and SyncService rebuilds instances this way
 * from stored JSON. Both constructors ensure a non-empty uuid when the object is created, while
 * the setters can change any value afterwards.
 */
package com.dalvofen.periodcalendar.model.test;

import com.dalvofen.periodcalendar.util.CryptoUtil;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TestResult {

    /**
     * Has a setter but no getter, so this value only reaches the outside through JSON.
     */
    @SerializedName("absorbency")
    private String mAbsorbency;
    @SerializedName("results")
    private List<AnswerItem> mUserAnswers;
    @SerializedName("uuid")
    private String mUuid;
    @SerializedName("test_id")
    private int mTestId;
    @SerializedName("created_at")
    private String mCreatedAt;

    public TestResult(int testId, String createdAt, String uuid) {
        mTestId = testId;
        mCreatedAt = createdAt;
        mUuid = uuid;
        // A null or empty uuid is replaced, so a newly built result always starts with an id.
        if (mUuid == null || mUuid.isEmpty()) {
            mUuid = CryptoUtil.generateUuid();
        }
    }

    public TestResult(int testId, List<AnswerItem> userAnswers, String createdAt, String uuid) {
        mTestId = testId;
        mUserAnswers = userAnswers;
        mCreatedAt = createdAt;
        mUuid = uuid;
        if (mUuid == null || mUuid.isEmpty()) {
            mUuid = CryptoUtil.generateUuid();
        }
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public List<AnswerItem> getUserAnswers() {
        return mUserAnswers;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setAbsorbency(String absorbency) {
        mAbsorbency = absorbency;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setResults(List<AnswerItem> userAnswers) {
        mUserAnswers = userAnswers;
    }

    public void setUuid(String uuid) {
        mUuid = uuid;
    }
}
