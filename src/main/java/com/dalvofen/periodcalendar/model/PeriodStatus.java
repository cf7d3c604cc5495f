/*
 * Gson holder for the JSON status and version fields, with constants for status values 1 and 0.
 */
package com.dalvofen.periodcalendar.model;

import com.google.gson.annotations.SerializedName;

public class PeriodStatus {

	public static int STARTED = 1;
	public static int FINISHED = 0;

	@SerializedName("status")
	public Integer mStatus;

	@SerializedName("version")
	public long mVersion;
}
