/*
 * Wraps the calendar endpoints of the API service. It offers blocking calls that download days,
 * upload days and read the period status, plus a start or finish period request that runs
 * asynchronously. Request failures are caught and turned into null or false for the caller.
 */
package com.dalvofen.periodcalendar.data.calendar;

import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.PeriodStatus;
import com.dalvofen.periodcalendar.model.UpdateCalendarRequest;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.DateUtil;

import retrofit2.Response;

import java.io.IOException;
import java.util.List;

public class CalendarRemoteSource {
    /**
     * Returns null when the request throws or fails the isSuccessful() check. Callers must handle null as
     * well as a list.
     */
    List<Day> loadRemoteDays() {
        List<Day> days = null;
        try {
            // The calendar is requested with the session id stored in preferences; execute blocks,
            // so this cannot run on the Android main thread.
            Response<List<Day>> response =
                    Api.getApiService()
                            .loadCalendar(UserPrefs.getInstance().getSessionId())
                            .execute();
            if (response.isSuccessful()) {
                days = response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * Enqueues a start request when start is true and a finish request otherwise, both with an
     * empty string. The callbacks are empty, so the caller never learns the outcome.
     */
    void togglePeriod(boolean start) {
        String empty = "";
        retrofit2.Call<Void> periodStatusCall  = start ?
                Api.getApiService().startPeriod(empty) : Api.getApiService().finishPeriod(empty);
        periodStatusCall.enqueue(new retrofit2.Callback<Void>() {
            @Override
            public void onResponse(retrofit2.Call<Void> call, Response<Void> response) {

            }

            @Override
            public void onFailure(retrofit2.Call<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Returns false for a thrown IOException or for a response failing the isSuccessful() check; the request
     * is stamped with the current date.
     */
    boolean uploadDays(List<Day> days) {
        boolean success = true;
        UpdateCalendarRequest request = new UpdateCalendarRequest(DateUtil.getCurrentDate(), days);
        try {
            if (!(Api.getApiService().updateDays(request).execute().isSuccessful())) {
                success = false;
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Blocking status request that returns null on an IOException, on a response failing
     * isSuccessful(), or when the body itself is null.
     */
    PeriodStatus fetchPeriodStatus() {
        PeriodStatus result = null;
        try {
            Response<PeriodStatus> response = Api.getApiService().getStatus().execute();
            if (response.isSuccessful()) {
                result = response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
