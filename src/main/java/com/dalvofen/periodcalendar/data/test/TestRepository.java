package com.dalvofen.periodcalendar.data.test;

import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestHistoryBuffer;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import java.util.List;

/**
 * Process-wide holder of a TestSyncer and a TestLocalStore. Each listener slot holds one listener
 * at a time: a setter replaces the previous one and the clear methods null it, which silences
 * later results.
 */
public class TestRepository implements TestCallbacks {

    private static TestRepository instance = null;

    private final TestSyncer syncer;
    private final TestLocalStore store;



    private TestLoadListener keyListener, idListener;
    private AbsorbencyListener absorbencyListener;


    private TestRepository(TestSyncer syncer, TestLocalStore store) {
        this.syncer = syncer;
        this.store = store;
    }



    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized TestRepository getInstance() {
        if (instance == null) {
            instance = new TestRepository(new TestSyncer(), new TestLocalStore());
        }
        return instance;
    }

    public List<TestResult> sendResults(List<TestResult> results) {
        return syncer.sendResults(results);
    }

    public void setAbsorbencyListener(AbsorbencyListener callback) {
        this.absorbencyListener = callback;
    }

    public void setKeyListener(TestLoadListener listener) {
        this.keyListener = listener;
    }

    /**
     * Passes the listener that is current at call time, which is null after
     * clearAbsorbencyListener.
     */
    public void findAbsorbency(TestResult result){ store.findAbsorbency(result, absorbencyListener); }

    /**
     * Looks in the local store first and only goes to the network on a miss. idListener is read
     * when the result arrives, not when the call starts, so a listener set or cleared in between
     * is the one that gets notified.
     */
    public void loadFirstTest(String lang) {
        Test test = store.findFirstTest(lang);

        if (test != null) {
                if (idListener != null) idListener.onLoaded(test);
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // Not cached locally: refresh the configuration and look again
            ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                @Override
                public void onSuccess() {
                    // A second miss after a successful refresh is reported as onFailure, so no
                    // listener is left without an answer.
                    Test test = store.findFirstTest(lang);
                    if (idListener != null){
                        if (test != null) {
                            idListener.onLoaded(test);
                        }else{
                            idListener.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (idListener != null) {
                        idListener.onFailure();
                    }
                }
            });
        }else{
            // When offline, a local miss fails at once, with no retry.
            if (idListener != null) idListener.onFailure();
        }
    }

    public void saveTests(List<Test> tests, String lang){
        store.saveTests(tests, lang);
    }


    public void clearAbsorbencyListener(){
        this.absorbencyListener = null;
    }

    /**
     * Same flow as loadFirstTest, but it uses findMainTest and reports to keyListener.
     */
    public void loadMainTest(String lang) {
        Test test = store.findMainTest(lang);

        if (test != null) {
            if (keyListener != null) keyListener.onLoaded(test);
            return;
        }

        if (NetworkUtils.isNetworkAvailable()) {
            // Not cached locally: refresh the configuration and look again
            ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                @Override
                public void onSuccess() {
                    Test test = store.findMainTest(lang);
                    if (keyListener != null) {
                        if (test != null) {
                            keyListener.onLoaded(test);
                        }else{
                            keyListener.onFailure();
                        }
                    }
                }

                @Override
                public void onFailure() {
                    if (keyListener != null) {
                        keyListener.onFailure();
                    }
                }
            });
        }else{
            if (keyListener != null) keyListener.onFailure();
        }
    }

    public void saveResultAndSync(TestResult result) {
        // Buffered before any network check, so the result is stored even when offline or
        // unregistered.
        store.saveResultToBuffer(result);

        // The sync is only requested for registered users with a network; in every other case
        // nothing is sent now.
        if (NetworkUtils.isNetworkAvailable() &&
                UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED) {
            SyncService.requestTestResponseSync(false);
        }

    }

    public void setIdListener(TestLoadListener listener) {
        this.idListener = listener;
    }

    public void clearKeyListener() {
        this.keyListener = null;
    }

    public void clearIdListener() {
        this.idListener = null;
    }

    public List<TestHistoryBuffer> getHistory(){
        return store.getHistoryBuffer();
    }

    public void clearTests(){
        store.clearBuffer();
    }

    public void syncFirstTestAsync(){
        syncer.syncFirstTestAsync();
    }
    public void syncFirstTest() { syncer.syncFirstTest();
    }
}
