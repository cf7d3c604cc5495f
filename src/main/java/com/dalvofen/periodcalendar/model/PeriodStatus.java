package com.dalvofen.periodcalendar.model;

import com.google.a.a.c_2;

public class PeriodStatus {

	public static int STARTED = 1;
	public static int FINISHED = 0;

	/**
	 * Boxed, so it may be null. Check for null before comparing it with STARTED or FINISHED.
	 */
	@c_2(a = "status")
	public Integer mStatus;

	@c_2(a = "version")
	public long mVersion;
}
