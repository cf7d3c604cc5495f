/*
 * A Gson-mapped error payload whose three fields are bound to the JSON keys named in the
 * annotations.
 */
package com.dalvofen.periodcalendar.api;

import com.google.gson.annotations.SerializedName;

/**
 * Error body of a failed call: {"status": int, "message": "...", "field": "..."}, or an array of
 * such objects (APIErrorDeserializer takes the first).
 */
public class APIError {

    @SerializedName("status")
    private int statusCode;

    @SerializedName("message")
    private String message;

    @SerializedName("field")
    private String field;

    /**
     * The empty constructor allows reflective creation. Fields stay 0 or null until they are
     * filled.
     */
    public APIError() {
    }

    public int statusCode() {
        return statusCode;
    }

    public String message() {
        return message;
    }

    public String getField() {
        return field;
    }
}
