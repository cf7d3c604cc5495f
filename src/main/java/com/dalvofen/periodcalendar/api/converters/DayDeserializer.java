/*
 * Builds a Day from JSON by plain Gson mapping and passes its id to updateDate. It then attaches a
 * Marker parsed from the nested "markers" object when one is present. Any failure in the marker
 * step is printed, and the Day is still returned.
 */
package com.dalvofen.periodcalendar.api.converters;

import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DayDeserializer implements JsonDeserializer<Day> {

    @Override
    public Day deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Day day = new Gson().fromJson(json, Day.class);
        day.updateDate(day.getId());

        try {
            JsonObject object = (JsonObject) json;
            JsonElement elementMarkers = object.get("markers");
            // When "markers" is absent, get returns null and this call throws, so the catch below
            // leaves the Day without a marker.
            if (!elementMarkers.isJsonNull()) {
                    JsonObject objectM = elementMarkers.getAsJsonObject();
                    Marker marker = new Gson().fromJson(objectM, Marker.class);
                    day.setMarker(marker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return day;
    }
}
