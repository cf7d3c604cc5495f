/*
 * Writes a Day as a JSON object with its id under "date", its day type under "is_checked", and a
 * nested "markers" object for the marker fields. Absent values are sent as empty strings rather
 * than left out, so the receiver sees the same six marker keys on every call.
 */
package com.dalvofen.periodcalendar.api.converters;

import com.dalvofen.periodcalendar.model.Day;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class DaySerializer implements JsonSerializer<Day> {

	@Override
	public JsonElement serialize(Day src, Type typeOfSrc, JsonSerializationContext context) {

		JsonObject dayJO = new JsonObject();
		dayJO.addProperty("date", src.getId());
		dayJO.addProperty("is_checked", src.getDayType());
		JsonObject markers = new JsonObject();

		String mood = src.getMoods();
		String healthStatus = src.getHealthStatus();
		String sexualActivity = src.getSexualActivity();

		if (mood != null && !mood.isEmpty()) {
			markers.addProperty("mood", mood);
		} else {
			markers.addProperty("mood", "");
		}

		if (healthStatus != null && !healthStatus.isEmpty()) {
			markers.addProperty("health_status", healthStatus);
		} else {
			markers.addProperty("health_status", "");
		}

		if (sexualActivity != null && !sexualActivity.isEmpty()) {
			markers.addProperty("sexual_activity", sexualActivity);
		} else {
			markers.addProperty("sexual_activity", "");
		}

		float weight = src.getWeight();
		// Zero or negative counts as unset: a weight of 0 becomes "weight": "", while 52.5 is
		// written as the number 52.5; temperature below follows the same rule.
		if (weight > 0) {
			markers.addProperty("weight", weight);
		} else {
			markers.addProperty("weight", "");
		}

		float temp = src.getTemp();
		if (temp > 0) {
			markers.addProperty("temperature", temp);
		} else {
			markers.addProperty("temperature", "");
		}

		String note = src.getNote();
		if (note != null && !note.isEmpty()) {
			markers.addProperty("note", note);
		} else {
			markers.addProperty("note", "");
		}

		// Each branch above adds one key, so markers holds six entries here and is attached on
		// every call.
		if (markers.size() != 0) {
			dayJO.add("markers", markers);
		}

		return dayJO;
	}
}
