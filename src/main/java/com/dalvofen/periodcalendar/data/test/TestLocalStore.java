/*
 * Local ORMLite storage for tests with their questions and answers, for a buffer of finished
 * results, and for the scenario table that maps a set of answers to the next absorbency. Every
 * method is synchronized on the instance and gets the shared DatabaseHelper from OpenHelperManager
 * on each call. SQL errors are logged and turned into a null result, a skipped write or an onNone
 * callback instead of being thrown.
 */
package com.dalvofen.periodcalendar.data.test;

import android.content.Context;
import android.util.Log;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.test.Answer;
import com.dalvofen.periodcalendar.model.test.AnswerItem;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestHistoryBuffer;
import com.dalvofen.periodcalendar.model.test.TestResult;
import com.dalvofen.periodcalendar.model.test.TestScenario;
import com.dalvofen.periodcalendar.util.AbsorbencyUtils;
import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

class TestLocalStore {

    public static final String TAG = TestLocalStore.class.getSimpleName();

    /**
     * Captured once at construction and used for every helper lookup.
     */
    private final Context context;

    TestLocalStore() {
        context = PeriodCalendarApp.getContext();
    }

    /**
     * Returns the test with alias first in the given language, or null when no row matches or the
     * query fails; only the first match is used if several exist.
     */
    synchronized Test findFirstTest(String lang) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Test test = null;
        try {
            Dao<Test, String> testDao = dbHelper.getTestDao();
            QueryBuilder<Test, String> builder = testDao.queryBuilder();
            Where<Test, String> where = builder.where();
            where.eq("alias", "first").and().eq("language", lang);
            test = where.queryForFirst();
        } catch (SQLException e) {
            Log.w(TAG, "SQL error");
        }
        return test;
    }

    /**
     * Returns null, not an empty list, when the query fails, so callers must check before
     * iterating.
     */
    synchronized List<TestHistoryBuffer> getHistoryBuffer() {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        List<TestHistoryBuffer> buffers = null;
        try {
            buffers = dbHelper.getTestHistoryBufferDao().queryForAll();
        } catch (SQLException e) {
            Log.w(TAG, "SQL error");
        }
        return buffers;
    }

    /**
     * The row takes the result's createdAt value and stores the whole result as JSON,
     * plus its uuid.
     */
    synchronized void saveResultToBuffer(TestResult result) {
        String createdAt = result.getCreatedAt();
        String uuid = result.getUuid();
        String content = new Gson().toJson(result);
        TestHistoryBuffer historyBuffer = new TestHistoryBuffer(createdAt, content, uuid);
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            // Each call creates a new row; a failed insert is only logged, and the result is then
            // not buffered.
            dbHelper.getTestHistoryBufferDao().create(historyBuffer);
        } catch (SQLException e) {
            Log.w(TAG, "SQL error");
        }
    }

    /**
     * Builds one equality condition for each recognized question alias and reports the matched
     * scenario's next absorbency through the listener. Example: answers to first, leak and an
     * unknown alias give two conditions, so and(2) combines them and the first matching scenario
     * row is read. A null listener simply gets no callback.
     */
    synchronized void findAbsorbency(TestResult result, TestCallbacks.AbsorbencyListener listener) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<TestScenario, String> scenarioDao = dbHelper.getTestScenarioDao();
            QueryBuilder<TestScenario, String> builder = scenarioDao.queryBuilder();
            Where<TestScenario, String> scenarioWhere = builder.where();

            // Every answer narrows the scenario lookup by its matching column
            List<AnswerItem> answerItems = result.getUserAnswers();
            int size = answerItems.size();
            int clauses = 0;
            for (int i = 0; i < size; i++) {
                AnswerItem ai = answerItems.get(i);

                switch (ai.getQuestionAlias()) {
                    case "first":
                        // Only the answer to the first question is mapped through AbsorbencyUtils
                        // before matching; the other columns are compared with the raw answer
                        // alias.
                        scenarioWhere.eq("productUsed", AbsorbencyUtils.getAbsorbencyResName(ai.getAnswerAlias()));
                        clauses++;
                        break;
                    case "hours_worn":
                        scenarioWhere.eq("hoursWorn", ai.getAnswerAlias());
                        clauses++;
                        break;
                    case "leak":
                        scenarioWhere.eq("leak", ai.getAnswerAlias());
                        clauses++;
                        break;
                    case "discomfort":
                        scenarioWhere.eq("discomfort", ai.getAnswerAlias());
                        clauses++;
                        break;
                    case "flow_expectation":
                        scenarioWhere.eq("flowExpectation", ai.getAnswerAlias());
                        clauses++;
                        break;
                    case "activity_expectation":
                        scenarioWhere.eq("activityExpectation", ai.getAnswerAlias());
                        clauses++;
                        break;
                    default:
                        break;
                }
            }

            // The conditions are joined with AND once all are known, so an unrecognized alias
            // leaves no dangling AND; with no condition at all there is no scenario.
            if (clauses > 1) {
                // ORMLite's and(n) replaces the last n pending clauses with their conjunction; a
                // single clause is queried as it is.
                scenarioWhere.and(clauses);
            }
            TestScenario scenario = clauses > 0 ? scenarioWhere.queryForFirst() : null;
            if (scenario != null) {
                String absorbency = scenario.getAbsorbencyNext();
                Log.d(TAG, "Absorbency found: " + absorbency);
                if (listener != null) {
                    listener.onAbsorbency(absorbency);
                }
            } else {
                if (listener != null) {
                    listener.onNone();
                }
            }
        } catch (SQLException e) {
            // A failed query is reported the same way as no match.
            if (listener != null) {
                listener.onNone();
            }
        }
    }

    /**
     * Each test is stamped with lang before it is inserted, and each question and answer is linked
     * to its parent before the child is inserted, so language lookups and foreign columns are
     * filled. The loop stops at the first SQLException, and no transaction is opened here. Null or
     * empty tests write nothing.
     */
    synchronized void saveTests(List<Test> tests, String lang) {
        try {
            DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
            Dao<Test, String> testDao = dbHelper.getTestDao();
            Dao<Question, String> questionDao = dbHelper.getQuestionDao();
            Dao<Answer, String> answerDao = dbHelper.getAnswerDao();
            if (tests != null && !tests.isEmpty()) {
                for (Test test : tests) {
                    test.setLanguage(lang);
                    testDao.create(test);
                    for (Question q : test.getQuestionList()) {
                        q.setParentTest(test);
                        questionDao.create(q);
                        for (Answer a : q.getAnswerList()) {
                            a.setParentQuestion(q);
                            answerDao.create(a);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            Log.w(TAG, "SQL error");
        }
    }

    /**
     * Same lookup as findFirstTest but with alias main; returns null when no row matches or on an
     * SQL error.
     */
    synchronized Test findMainTest(String lang) {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        Test test = null;
        try {
            Dao<Test, String> testDao = dbHelper.getTestDao();
            QueryBuilder<Test, String> builder = testDao.queryBuilder();
            Where<Test, String> where = builder.where();
            where.eq("alias", "main").and().eq("language", lang);
            test = builder.queryForFirst();
        } catch (SQLException e) {
            Log.w(TAG, "SQL error");
        }
        return test;
    }

    /**
     * Deletes every buffered result row at once, including any saved after a caller last read the
     * buffer.
     */
    synchronized void clearBuffer() {
        DatabaseHelper dbHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            TableUtils.clearTable(dbHelper.getConnectionSource(), TestHistoryBuffer.class);
            Log.w(TAG, "SYNC: Buffer cleared");
        } catch (SQLException e) {
            Log.w(TAG, "SQL error");
        }
    }
}
