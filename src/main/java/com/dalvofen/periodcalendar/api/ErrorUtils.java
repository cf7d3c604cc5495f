/*
 * Turns a failed Retrofit response into an APIError and a field error into display text.
 */
package com.dalvofen.periodcalendar.api;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.lang.annotation.Annotation;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * Reads the error body of a failed response with Api's converter. Returns null when the body
     * can't be read.
     */
    public static APIError parseError(Response<?> response) {
        try {
            // Api.getRetrofit supplies the same Gson, including APIErrorDeserializer, that parses
            // normal responses. Any exception during conversion is printed.
            return Api.getRetrofit().<APIError>responseBodyConverter(APIError.class, new Annotation[0])
                    .convert(response.errorBody());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Message for a field error: the server's message, or a generic one naming the field.
     */
    public static String getErrorString(String field, String message) {
        if (message != null && !message.isEmpty()) {
            return message;
        }
        // Formats the field name into the field_error string resource through the application
        // context.
        return PeriodCalendarApp.getContext().getString(R.string.field_error, field);
    }
}
