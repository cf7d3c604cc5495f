/*
 * Provides a single lazily created instance that builds its storage and data source on first use.
 * Both lookups take a language code and delegate to the data source: getAgreement fetches the
 * agreement, and getLocalAgreement loads the locally held copy.
 */
package com.dalvofen.periodcalendar.data.config.agreement;

import android.content.Context;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.model.Agreement;

public class AgreementRepository {
    private static AgreementRepository instance = null;

    private final AgreementStorage storage;
    private final AgreementDataSource dataSource;
    private final Context context;

    private AgreementRepository(AgreementStorage storage, AgreementDataSource dataSource) {
        this.storage = storage;
        this.dataSource = dataSource;
        this.context = PeriodCalendarApp.getContext();
    }

    public static AgreementRepository getInstance() {
        if (instance == null) {
            instance = new AgreementRepository(new AgreementStorage(), new AgreementDataSource());
        }
        return instance;
    }

    public Agreement getAgreement(String language) {
        return dataSource.fetchAgreement(language);
    }

    public Agreement getLocalAgreement(String language) {
        return dataSource.loadLocalAgreement(language);
    }
}
