package com.dalvofen.periodcalendar.data.calendar;

import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.PeriodStatus;
import com.dalvofen.periodcalendar.model.UpdateCalendarRequest;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.DateUtil;

import e.l;

import java.io.IOException;
import java.util.List;

public class CalendarRemoteSource {
    /**
     * Returns null when the request throws or fails the d() check. Callers must handle null as
     * well as a list.
     */
    List<Day> loadRemoteDays() {
        List<Day> days = null;
        try {
            l<List<Day>> response =
                    Api.getApiService()
                            .loadCalendar(UserPrefs.getInstance().getSessionId())
                            .a();
            if (response.d()) {
                days = response.e();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return days;
    }

    /**
     * Fire-and-forget: both callbacks are empty, so the outcome is neither reported nor retried.
     */
    void togglePeriod(boolean start) {
        String empty = "";
        e.b_2<Void> periodStatusCall  = start ?
                Api.getApiService().startPeriod(empty) : Api.getApiService().finishPeriod(empty);
        periodStatusCall.a(new e.d_2<Void>() {
            @Override
            public void a(e.b_2<Void> call, l<Void> response) {

            }

            @Override
            public void a(e.b_2<Void> call, Throwable t) {

            }
        });
    }

    /**
     * Returns false for a thrown IOException or for a response failing the d() check; the request
     * is stamped with the current date.
     */
    boolean uploadDays(List<Day> days) {
        boolean success = true;
        UpdateCalendarRequest request = new UpdateCalendarRequest(DateUtil.getCurrentDate(), days);
        try {
            if (!(Api.getApiService().updateDays(request).a().d())) {
                success = false;
            }
        } catch (IOException e) {
            success = false;
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Returns null on any failure, the same way loadRemoteDays does.
     */
    PeriodStatus fetchPeriodStatus() {
        PeriodStatus result = null;
        try {
            l<PeriodStatus> response = Api.getApiService().getStatus().a();
            if (response.d()) {
                result = response.e();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return result;
    }
}
