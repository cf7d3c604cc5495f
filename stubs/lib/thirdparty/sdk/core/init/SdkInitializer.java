/*
 * Stand-in for the unknown outside SDK's initializer that PeriodCalendarApp.onCreate calls.
 * It only notes that it ran.
 */
package thirdparty.sdk.core.init;

import android.app.Application;
import android.util.Log;

public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void init(Application application) {
        Log.i("SdkInitializer", "init " + application.getPackageName());
    }
}
