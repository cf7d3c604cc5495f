/*
 * Pulls the user's test history from the server to restore the protection popup state and the
 * absorbency level in UserPrefs, and uploads finished test results. The first-test check runs
 * either blocking or through callbacks. When the latest first test has a right answer, it chains
 * into the matching main-test read, which sets the absorbency level. Blocking variants call
 * execute() and must run off the main thread; asynchronous ones use enqueue and write UserPrefs
 * from the callback.
 */
package com.dalvofen.periodcalendar.data.test;

import android.util.Log;

import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.model.test.HistoryItem;
import com.dalvofen.periodcalendar.model.test.HistoryTestResponse;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.dalvofen.periodcalendar.util.LocaleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

class TestSyncer {

    public static final String TAG = TestSyncer.class.getSimpleName();

    /**
     * Callback twin of syncMainHistory, with the same rules for picking the absorbency level.
     */
    private void syncMainHistoryAsync(){
        // Requests the main history in the app's current language, since no language is passed in.
        Api.getApiService().getHistoryTest(LocaleUtils.getLanguage(), "main")
                .enqueue(new Callback<List<HistoryTestResponse>>() {
                    @Override
                    public void onResponse(Call<List<HistoryTestResponse>> call, Response<List<HistoryTestResponse>> response) {
                        if (response.isSuccessful()) {
                            List<HistoryTestResponse> tests = response.body();

                            // Failed or empty responses leave UserPrefs unchanged, and onFailure
                            // only logs.
                            if (tests == null || tests.size() <= 0) return;

                            // Only the last element of the list is read, taken as the latest main
                            // test.
                            HistoryTestResponse lastMain = tests.get(tests.size() - 1);

                            List<HistoryItem> results = lastMain.getResults();

                            if (results != null) {
                                for (HistoryItem item : results) {
                                    Question question = item.getQuestion();
                                    if (question != null && question.getAlias() != null &&
                                            question.getAlias().equals("last")) {
                                        // Example: an answer alias of "3" stores absorbency level
                                        // 3.
                                        UserPrefs.getInstance().setAbsorbencyLevel(Integer.parseInt(item.getAnswer().getAlias()));
                                        break;
                                    } else if (results.size() > 2 && question != null && question.getAlias() != null &&
                                            question.getAlias().equals("first") &&
                                            lastMain.getAbsorbency() != null && !lastMain.getAbsorbency().isEmpty()) {
                                        // Because of results.size() > 2, a result of one or two
                                        // items never takes this path, even when absorbency is
                                        // set.
                                        String absorbency = lastMain.getAbsorbency();
                                        String answerName = item.getAnswer().getAlias();
                                        UserPrefs.getInstance().setAbsorbencyLevel(AbsorbencyUtils.adjustAbsorbency(Integer.parseInt(answerName), absorbency));
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<HistoryTestResponse>> call, Throwable t) {
                        Log.e(TAG, t.getMessage());
                    }
                });
    }

    /**
     * Reads the latest main test and sets the absorbency level from the first qualifying answer, then
     * stops. A "last" answer's alias is parsed as an integer. A "first" answer counts only when
     * the result has more than two items and a non-empty absorbency; it is then adjusted by
     * AbsorbencyUtils.adjustAbsorbency.
     */
    private void syncMainHistory() {
        Call<List<HistoryTestResponse>> call = Api.getApiService().getHistoryTest(LocaleUtils.getLanguage(), "main");
        try {
            // Blocks the calling thread; syncFirstTest invokes it on that same thread.
            Response<List<HistoryTestResponse>> response = call.execute();
            if (response.isSuccessful()) {
                List<HistoryTestResponse> tests = response.body();

                // Missing or empty history leaves the stored absorbency level untouched.
                if (tests == null || tests.size() <= 0) return;

                HistoryTestResponse lastMain = tests.get(tests.size() - 1);

                List<HistoryItem> results = lastMain.getResults();

                if (results != null) {
                    for (HistoryItem item : results) {
                        Question question = item.getQuestion();
                        // Items are checked in list order, so a first item that qualifies before a
                        // last item wins, and a last item wins when it comes earlier.
                        if (question != null && question.getAlias() != null &&
                                question.getAlias().equals("last")) {
                            UserPrefs.getInstance().setAbsorbencyLevel(Integer.parseInt(item.getAnswer().getAlias()));
                            break;
                        } else if (results.size() > 2 && question != null && question.getAlias() != null &&
                                question.getAlias().equals("first") &&
                                lastMain.getAbsorbency() != null && !lastMain.getAbsorbency().isEmpty()) {
                            String absorbency = lastMain.getAbsorbency();
                            String answerName = item.getAnswer().getAlias();
                            UserPrefs.getInstance().setAbsorbencyLevel(AbsorbencyUtils.adjustAbsorbency(Integer.parseInt(answerName), absorbency));
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            // Only IOException is caught; the message is logged and UserPrefs is left as it was.
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Sends the whole list in one blocking request. It returns that same list on a 2xx response,
     * or null on any other status or an IOException, so null means nothing was confirmed.
     */
    List<TestResult> sendResults(List<TestResult> testResults) {
        List<TestResult> syncedResults = null;
        try {
            if (Api.getApiService().sendTestResult(testResults).execute().isSuccessful())
                syncedResults = testResults;
        } catch (IOException e) {
            Log.w(TAG, "Error occurred while executing test results synchronization");
        }
        return syncedResults;
    }

    /**
     * Blocking first-test check. It marks ANSWER_TEST as soon as the latest first test has any
     * items, then upgrades to PASSED_TEST and reads the main history when any answer is right.
     * Unlike the async variant, an empty history leaves the protection setting unchanged.
     */
    void syncFirstTest() {
        Call<List<HistoryTestResponse>> call = Api.getApiService().getHistoryTest(LocaleUtils.getLanguage(), "first");
        try {
            Response<List<HistoryTestResponse>> response = call.execute();
            if (response.isSuccessful()) {
                List<HistoryTestResponse> tests = response.body();

                if (tests == null || tests.size() <= 0) return;

                HistoryTestResponse lastHistory = tests.get(tests.size() - 1);
                List<HistoryItem> results = lastHistory.getResults();
                if (results != null && results.size() > 0) {
                    // Written before the answers are checked, so a test with items but no right
                    // answer ends in ANSWER_TEST.
                    UserPrefs.getInstance().setProtectionSetting(AbsorbencyUtils.PopupState.ANSWER_TEST);
                    boolean isSolved = false;
                    for (HistoryItem item : results) {
                        // One right answer is enough; for example, results [wrong, right, wrong]
                        // stop at the second item and count as solved.
                        if (item.getAnswer().isRight()) {
                            isSolved = true;
                            break;
                        }
                    }
                    if (isSolved) {
                        UserPrefs.getInstance().setProtectionSetting(AbsorbencyUtils.PopupState.PASSED_TEST);
                        // Runs on the same thread, so any absorbency update is done before
                        // syncFirstTest returns.
                        syncMainHistory();
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Callback version of syncFirstTest; the call returns at once, and UserPrefs changes happen
     * later in Retrofit's callback.
     */
    void syncFirstTestAsync() {
        Api.getApiService().getHistoryTest(LocaleUtils.getLanguage(), "first")
                .enqueue(new Callback<List<HistoryTestResponse>>() {
                    @Override
                    public void onResponse(Call<List<HistoryTestResponse>> call, Response<List<HistoryTestResponse>> response) {
                        if (response.isSuccessful()) {
                            List<HistoryTestResponse> tests = response.body();

                            // Here an empty or missing history resets the setting to NONE, which
                            // the blocking variant does not do.
                            if (tests == null || tests.size() <= 0){
                                UserPrefs.getInstance().setProtectionSetting(AbsorbencyUtils.PopupState.NONE);
                                return;
                            }

                            HistoryTestResponse lastHistory = tests.get(tests.size() - 1);
                            List<HistoryItem> results = lastHistory.getResults();
                            if (results != null && results.size() > 0) {
                                UserPrefs.getInstance().setProtectionSetting(AbsorbencyUtils.PopupState.ANSWER_TEST);
                                boolean isSolved = false;
                                for (HistoryItem item : results) {
                                    if (item.getAnswer().isRight()) {
                                        isSolved = true;
                                        break;
                                    }
                                }
                                if (isSolved) {
                                    UserPrefs.getInstance().setProtectionSetting(AbsorbencyUtils.PopupState.PASSED_TEST);
                                    // The main-history request is chained only after the first
                                    // test is confirmed passed.
                                    syncMainHistoryAsync();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<HistoryTestResponse>> call, Throwable t) {
                        // Transport failures are only logged; a non-2xx response is ignored
                        // without logging.
                        Log.e(TAG, t.getMessage());
                    }
                });
    }
}
