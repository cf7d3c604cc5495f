/*
 * Gson target for one day's markers; its fields are package-private with no accessors and are read
 * by Day.setMarker, which copies them into a Day.
 */
package com.dalvofen.periodcalendar.model;

import com.google.gson.annotations.SerializedName;

public class Marker {

    @SerializedName("weight")
    float weight;

    @SerializedName("temperature")
    float temperature;

    @SerializedName("note")
    String note;

    @SerializedName("sexual_activity")
    String sexual_activity;

    @SerializedName("health_status")
    String health_status;

    @SerializedName("mood")
    String mood;

}
