/*
 * Listener contracts for loading a test and for the absorbency lookup, where onNone covers both a
 * missing scenario and a database error.
 */
package com.dalvofen.periodcalendar.data.test;

import com.dalvofen.periodcalendar.model.test.Test;

public interface TestCallbacks {

    interface TestLoadListener {

        void onLoaded(Test test);

        void onFailure();
    }

    interface AbsorbencyListener {

        void onAbsorbency(String absorbency);

        void onNone();
    }
}
