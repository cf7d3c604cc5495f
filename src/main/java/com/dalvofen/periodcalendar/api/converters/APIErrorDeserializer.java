/*
 * Turns a JSON error payload into an APIError. It accepts either a single object or an array whose
 * first element holds the error.
 */
package com.dalvofen.periodcalendar.api.converters;

import com.dalvofen.periodcalendar.api.APIError;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class APIErrorDeserializer implements JsonDeserializer<APIError> {

    @Override
    public APIError deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        APIError error = new APIError();

        try {
            // A fresh Gson with no registered adapters parses the element, so this deserializer is
            // not invoked again on itself.
            error = new Gson().fromJson(json, APIError.class);
        } catch (Exception ex) {
            // fall back to the first element when the error comes as an array
            JsonElement element = json.getAsJsonArray().get(0);
            error = new Gson().fromJson(element, APIError.class);
        }
        return error;
    }
}
