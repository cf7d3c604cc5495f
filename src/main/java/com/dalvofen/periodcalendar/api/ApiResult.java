/*
 * A mutable holder that a task fills with a status code and, on failure, the parsed error.
 */
package com.dalvofen.periodcalendar.api;

/**
 * Outcome of a blocking call made in a task. status stays -1 until the task sets it.
 */
public class ApiResult {
    public int status = -1;
    public APIError error;
}
