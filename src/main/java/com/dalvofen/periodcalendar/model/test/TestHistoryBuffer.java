/*
 * ORMLite row in the "testHistoryBuffer" table that holds a test response as a JSON string,
 * together with its creation time and a uuid. The class has no setters: the constructor sets the
 * values, and ORMLite fills them when it reads rows.
 */
package com.dalvofen.periodcalendar.model.test;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "testHistoryBuffer")
public class TestHistoryBuffer {

    public static final String FIELD_PRIMARY_ID = "primaryID";
    public static final String FIELD_CREATION_TIME = "createdAt";
    public static final String FIELD_RESPONSES = "testResponseJson";
    public static final String FIELD_UUID = "uuid";

    @DatabaseField(generatedId = true, columnName = FIELD_PRIMARY_ID)
    private Long mDatabaseId;

    @DatabaseField(columnName = FIELD_CREATION_TIME)
    private String mCreatedAt;

    @DatabaseField(columnName = FIELD_RESPONSES)
    private String mTestResponseJson;

    @DatabaseField(columnName = FIELD_UUID)
    private String mUuid;

    /**
     * ORMLite needs a no-argument constructor to build objects when it reads rows.
     */
    public TestHistoryBuffer() {
    }

    public TestHistoryBuffer(String createdAt, String testResponseJson, String uuid) {
        mCreatedAt = createdAt;
        mTestResponseJson = testResponseJson;
        mUuid = uuid;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Null until ORMLite inserts the row and assigns the generated id.
     */
    public Long getDatabaseId() {
        return mDatabaseId;
    }

    public String getTestResponseJson() {
        return mTestResponseJson;
    }

    public String getUuid() {
        return mUuid;
    }
}
