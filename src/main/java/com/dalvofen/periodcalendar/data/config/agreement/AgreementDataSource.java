/*
 * Looks up Agreement rows by name and language through the ORMLite helper. fetchAgreement asks for
 * PRIVACY_STATEMENT and loadLocalAgreement asks for LICENSE, and both go through query. When there
 * is no match or an SQL error occurs, query retries once with "en". If that also finds nothing, it
 * builds an Agreement from the name, an empty string and "en", so neither caller ever receives
 * null.
 */
package com.dalvofen.periodcalendar.data.config.agreement;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.Agreement;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Reads the agreements seeded into the database: the privacy statement and the licence. A language
 * without a stored text falls back to English.
 */
public class AgreementDataSource {
    private static final String FALLBACK_LANGUAGE = "en";

    AgreementDataSource() {
    }

    Agreement fetchAgreement(String lang) {
        return query(Agreement.PRIVACY_STATEMENT, lang);
    }

    Agreement loadLocalAgreement(String lang) {
        return query(Agreement.LICENSE, lang);
    }

    private Agreement query(String name, String lang) {
        try {
            List<Agreement> rows = OpenHelperManager
                    .getHelper(PeriodCalendarApp.getContext(), DatabaseHelper.class)
                    .getAgreementDao().queryBuilder()
                    .where().eq(Agreement.NAME_FIELD, new SelectArg(name))
                    .and().eq(Agreement.LANGUAGE_FIELD, new SelectArg(lang))
                    .query();
            if (!rows.isEmpty()) {
                // When several rows share a name and language, only the first one returned is
                // used.
                return rows.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The recursion stops after one level, because the retry is made with FALLBACK_LANGUAGE
        // itself.
        return FALLBACK_LANGUAGE.equals(lang) ? new Agreement(name, "", lang) : query(name, FALLBACK_LANGUAGE);
    }
}
