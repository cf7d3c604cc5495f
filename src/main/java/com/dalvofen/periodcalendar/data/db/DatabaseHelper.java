/*
 * Creates, seeds and upgrades the app's SQLite database through OrmLite, and hands out one cached
 * DAO per stored model type. On first creation, onCreate builds every table and then seeds it from
 * code and bundled files: fixed mood entries, license and privacy texts read from assets, and test
 * scenarios parsed from five raw CSV resources. When the target version is 13, onUpgrade rebuilds
 * the agreement and mood tables and adds a sync column to the day table, keeping existing day
 * rows. It then creates the remaining tables and reruns the same seeding. The seeding methods
 * fetch their DAOs through the lazy getters, so they depend on the tables already existing.
 */
package com.dalvofen.periodcalendar.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dalvofen.periodcalendar.model.Agreement;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.Day;
import com.dalvofen.periodcalendar.model.Mood;
import com.dalvofen.periodcalendar.model.Star;
import com.dalvofen.periodcalendar.model.test.Answer;
import com.dalvofen.periodcalendar.model.test.Answers;
import com.dalvofen.periodcalendar.model.test.Question;
import com.dalvofen.periodcalendar.model.test.Test;
import com.dalvofen.periodcalendar.model.test.TestHistoryBuffer;
import com.dalvofen.periodcalendar.model.test.TestScenario;
import com.dalvofen.periodcalendar.util.CsvReader;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Open helper that owns the connection source used by the DAO getters, by clearDays and by the
 * table creation calls below.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    public static final String LOG_TAG = DatabaseHelper.class.getSimpleName();

    private static final String DATABASE_NAME = "calendar.db";

    /**
     * onUpgrade compares newVersion against the literal 13, so raising this value without changing
     * that check skips the upgrade steps.
     */
    private static final int DATABASE_VERSION = 13;

    /**
     * Kept so the seeding methods can open assets and raw resources after construction.
     */
    private Context context;

    /**
     * Each DAO field starts null and is filled by its getter on first use; later calls reuse the
     * cached instance.
     */
    private Dao<Agreement, Integer> agreementDao = null;

    private Dao<Mood, Integer> moodDao = null;

    private Dao<Day, String> dayDao = null;

    private Dao<Category, String> categoryDao = null;
    private Dao<Test, String> testDao = null;
    private Dao<Question, String> questionDao = null;
    private Dao<Answer, String> answerDao = null;
    private Dao<TestScenario, String> testScenarioDao = null;
    private Dao<TestHistoryBuffer, String> testHistoryBufferDao = null;
    private Dao<Star, Integer> starDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * prepend an arbitrary string to every row of a csv
     */
    private List<String[]> prependColumn(List<String[]> input, String rowValue) {
        // Rewrites the list in place and returns the same list, so the caller's rows are changed
        // too; e.g. row {"a","b"} with rowValue "x" becomes {"x","a","b"}.
        for (int n = 0; n < input.size(); n++) {
            String[] newRow = new String[input.get(n).length + 1];
            newRow[0] = rowValue;
            System.arraycopy(input.get(n), 0, newRow, 1, input.get(n).length);
            input.set(n, newRow);
        }
        return input;
    }

    /**
     * Reads the whole asset into one String, stores it as the content of a new Agreement of the
     * given type, summary and language, and inserts it; on an I/O or SQL error the trace is
     * printed, no row is added and the caller continues.
     */
    private void loadAgreementFromAsset(String asset_name, String type, String summary, String lang) {
        InputStream ins = null;
        try {
            Dao<Agreement, Integer> dao = getAgreementDao();

            ins = context.getAssets().open(asset_name);
            // The buffer is sized from available() and filled by a single read call; new
            // String(buffer) decodes with the platform default charset.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);

            Agreement license = new Agreement(type, summary, lang);
            license.setContent(new String(buffer));

            dao.create(license);
        } catch (java.io.IOException e) {
            e.printStackTrace();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the stream even when reading or inserting threw.
            if (null != ins) {
                try {
                    ins.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Seeds four agreements, two types ("license" and "priv_stat"), each in "en" and "ru"; every
     * call handles its own errors, so one missing asset does not stop the others.
     */
    private void insertLicenseAgreements() {
        loadAgreementFromAsset("license_en.html", "license", "Terms of Use", "en");
        loadAgreementFromAsset("license_ru.html", "license", "Лицензионное соглашение", "ru");

        loadAgreementFromAsset("privacy_en.html", "priv_stat", "User Agreement", "en");
        loadAgreementFromAsset("privacy_ru.html", "priv_stat", "Правовые положения", "ru");
    }

    /**
     * Builds the full list first and then inserts rows one by one; an SQLException stops the
     * remaining inserts after printing, while rows already created stay in the table.
     */
    private void insertMoods() {
        try {
            Dao<Mood, Integer> dao = getMoodDao();

            // The second constructor argument is a group number shared by entries listed together,
            // ranging from 4 to 12 here.
            List<Mood> moods = new ArrayList<>();
            moods.add(new Mood("calm", 4));
            moods.add(new Mood("confident", 4));
            moods.add(new Mood("dynamic", 4));
            moods.add(new Mood("excited", 4));
            moods.add(new Mood("happy", 4));
            moods.add(new Mood("in_love", 4));
            moods.add(new Mood("joyful", 4));
            moods.add(new Mood("playful", 4));
            moods.add(new Mood("relaxed", 4));
            moods.add(new Mood("angry", 5));
            moods.add(new Mood("exhausted", 5));
            moods.add(new Mood("frustrated", 5));
            moods.add(new Mood("indifferent", 5));
            moods.add(new Mood("moody", 5));
            moods.add(new Mood("nervous", 5));
            moods.add(new Mood("sad", 5));
            moods.add(new Mood("sleepy", 5));
            moods.add(new Mood("tormented", 5));
            moods.add(new Mood("worried", 5));
            moods.add(new Mood("sensitive", 4));

            moods.add(new Mood("acne", 6));
            moods.add(new Mood("dizziness", 6));
            moods.add(new Mood("headaches", 6));
            moods.add(new Mood("nose_bleeding", 6));
            moods.add(new Mood("toothache", 6));

            moods.add(new Mood("backache", 7));
            moods.add(new Mood("breast_pain", 7));
            moods.add(new Mood("chills", 7));
            moods.add(new Mood("cramps", 7));
            moods.add(new Mood("edema", 7));
            moods.add(new Mood("fever", 7));
            moods.add(new Mood("illness", 7));
            moods.add(new Mood("rashes", 7));
            moods.add(new Mood("sore_throat", 7));

            moods.add(new Mood("bloody_discharge", 8));
            moods.add(new Mood("cheesy_discharge", 8));
            moods.add(new Mood("dry", 8));
            moods.add(new Mood("foul_smelling_discharge", 8));
            moods.add(new Mood("itchiness", 8));
            moods.add(new Mood("pain", 8));
            moods.add(new Mood("pms", 8));
            moods.add(new Mood("sticky_discharge", 8));

            moods.add(new Mood("constipation", 9));
            moods.add(new Mood("diarrhea", 9));
            moods.add(new Mood("gas", 9));
            moods.add(new Mood("hunger", 9));
            moods.add(new Mood("stomachache", 9));
            moods.add(new Mood("queasiness", 9));

            moods.add(new Mood("anxiety", 10));
            moods.add(new Mood("melancholy", 10));
            moods.add(new Mood("unable_to_concentrate", 10));
            moods.add(new Mood("drowsiness", 10));
            moods.add(new Mood("fatigue", 10));
            moods.add(new Mood("insomnia", 10));
            moods.add(new Mood("moodiness", 10));

            moods.add(new Mood("protected_sex", 11));
            moods.add(new Mood("unprotected_sex", 11));

            moods.add(new Mood("menses_intensity_spotted", 12));
            moods.add(new Mood("menses_intensity_light", 12));
            moods.add(new Mood("menses_intensity_regular", 12));
            moods.add(new Mood("menses_intensity_heavy", 12));
            moods.add(new Mood("menses_intensity_extra_heavy", 12));

            for (Mood mood : moods) {
                dao.create(mood);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges the rows of five raw CSV resources, each tagged with its resource name in a new first
     * column, then inserts only rows that pass the shape and value checks.
     */
    private void insertTestScenarios() {
        List<String[]> all_rows = new ArrayList<String[]>();
        InputStream csv_file;

        // After prependColumn, parts[0] holds the tag such as "absorbency_light" and the CSV's own
        // columns move up by one index.
        csv_file = context.getResources().openRawResource(R.raw.absorbency_light);
        all_rows.addAll(prependColumn((new CsvReader(csv_file)).readRows(), "absorbency_light"));

        csv_file = context.getResources().openRawResource(R.raw.absorbency_regular);
        all_rows.addAll(prependColumn((new CsvReader(csv_file)).readRows(), "absorbency_regular"));

        csv_file = context.getResources().openRawResource(R.raw.absorbency_super);
        all_rows.addAll(prependColumn((new CsvReader(csv_file)).readRows(), "absorbency_super"));

        csv_file = context.getResources().openRawResource(R.raw.absorbency_super_plus);
        all_rows.addAll(prependColumn((new CsvReader(csv_file)).readRows(), "absorbency_super_plus"));

        csv_file = context.getResources().openRawResource(R.raw.absorbency_ultra);
        all_rows.addAll(prependColumn((new CsvReader(csv_file)).readRows(), "absorbency_ultra"));

        try {
            Dao<TestScenario, String> dao = getTestScenarioDao();
            // A row must have 8 fields after tagging, meaning 7 in the CSV; fields 2 to 7 must
            // each appear in the matching Answers set, otherwise the row is skipped without an
            // error.
            for (String[] parts : all_rows) {
                // skip malformed rows and rows with unknown answer values
                if (8 != parts.length ||
                        !Answers.HOURS_WORN.contains(parts[2]) ||
                        !Answers.LEAK.contains(parts[3]) ||
                        !Answers.DISCOMFORT.contains(parts[4]) ||
                        !Answers.FLOW_EXPECTATION.contains(parts[5]) ||
                        !Answers.ACTIVITY_EXPECTATION.contains(parts[6]) ||
                        !Answers.ABSORBENCY_NEXT.contains(parts[7])
                        ) {
                    continue;
                }
                // parts[1], the CSV's first column, is not passed on; the tag and fields 2 to 7
                // fill the scenario in that order.
                dao.create(new TestScenario(
                        parts[0],
                        parts[2],
                        parts[3],
                        parts[4],
                        parts[5],
                        parts[6],
                        parts[7]
                ));
            }
        } catch (SQLException e) {
            // An SQL failure ends the loop, so rows after the failing one are not inserted, while
            // earlier rows stay.
            e.printStackTrace();
        }
    }

    /**
     * On the first call this asks OrmLite's getDao and caches the result in agreementDao, and
     * later calls return that cached DAO; the getters below follow the same pattern for their own
     * model types.
     */
    public Dao<Agreement, Integer> getAgreementDao() throws SQLException {
        if (null == agreementDao) {
            agreementDao = getDao(Agreement.class);
        }
        return agreementDao;
    }

    public Dao<Mood, Integer> getMoodDao() throws SQLException {
        if (null == moodDao) {
            moodDao = getDao(Mood.class);
        }
        return moodDao;
    }

    public Dao<Day, String> getDayDao() throws SQLException {
        if (null == dayDao) {
            dayDao = getDao(Day.class);
        }
        return dayDao;
    }

    public Dao<Category, String> getCategoryDao() throws SQLException {
        if (null == categoryDao) {
            categoryDao = getDao(Category.class);
        }
        return categoryDao;
    }

    public Dao<Test, String> getTestDao() throws SQLException {
        if (null == testDao) {
            testDao = getDao(Test.class);
        }
        return testDao;
    }

    public Dao<Question, String> getQuestionDao() throws SQLException {
        if (null == questionDao) {
            questionDao = getDao(Question.class);
        }
        return questionDao;
    }

    public Dao<Answer, String> getAnswerDao() throws SQLException {
        if (null == answerDao) {
            answerDao = getDao(Answer.class);
        }
        return answerDao;
    }

    public Dao<TestScenario, String> getTestScenarioDao() throws SQLException {
        if (null == testScenarioDao) {
            testScenarioDao = getDao(TestScenario.class);
        }
        return testScenarioDao;
    }

    public Dao<TestHistoryBuffer, String> getTestHistoryBufferDao() throws SQLException {
        if (null == testHistoryBufferDao) {
            testHistoryBufferDao = getDao(TestHistoryBuffer.class);
        }
        return testHistoryBufferDao;
    }

    public Dao<Star, Integer> getStarDao() throws SQLException {
        if (null == starDao) {
            starDao = getDao(Star.class);
        }
        return starDao;
    }

    /**
     * Deletes all rows of the Day table but keeps the table itself, so getDayDao stays usable
     * afterwards.
     */
    public void clearDays() throws SQLException {
        TableUtils.clearTable(connectionSource, Day.class);
    }

    /**
     * Tables are created before seeding because the insert methods write through DAOs that need
     * them; only table creation errors escape, as a RuntimeException, while the seeding methods
     * catch their own errors.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, Agreement.class);
            TableUtils.createTable(connectionSource, Mood.class);
            TableUtils.createTable(connectionSource, Day.class);
            TableUtils.createTable(connectionSource, Category.class);
            TableUtils.createTable(connectionSource, Test.class);
            TableUtils.createTable(connectionSource, Question.class);
            TableUtils.createTable(connectionSource, Answer.class);
            TableUtils.createTable(connectionSource, TestScenario.class);
            TableUtils.createTable(connectionSource, Star.class);
            TableUtils.createTable(connectionSource, TestHistoryBuffer.class);

            insertMoods();
            insertLicenseAgreements();
            insertTestScenarios();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Agreement and Mood are dropped and recreated, so their old rows are replaced by fresh seed
     * data. Day rows are kept and only gain a column, and the other tables are created new.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // only the target version is checked, not the version being upgraded from
        if (13 == newVersion) {
            try {
                // The ignoreErrors flag true lets the drop go ahead without an error when the
                // table does not exist.
                TableUtils.dropTable(connectionSource, Agreement.class, true);
                TableUtils.createTable(connectionSource, Agreement.class);
                TableUtils.dropTable(connectionSource, Mood.class, true);
                TableUtils.createTable(connectionSource, Mood.class);

                // The new sync column gives existing day rows the value 0, so they are kept rather
                // than rebuilt.
                getDayDao().executeRaw("ALTER TABLE `calendar_days` ADD COLUMN sync INTEGER DEFAULT 0;");

                TableUtils.createTable(connectionSource, Category.class);
                TableUtils.createTable(connectionSource, Test.class);
                TableUtils.createTable(connectionSource, Question.class);
                TableUtils.createTable(connectionSource, Answer.class);
                TableUtils.createTable(connectionSource, TestScenario.class);
                TableUtils.createTable(connectionSource, TestHistoryBuffer.class);
                TableUtils.createTable(connectionSource, Star.class);

                // Seeding runs after all the tables above exist, in the same order as in onCreate.
                insertMoods();
                insertLicenseAgreements();
                insertTestScenarios();
            } catch (SQLException e) {
                // A failure in the schema steps is rethrown unchecked, so the upgrade does not
                // finish quietly with half-built tables.
                throw new RuntimeException(e);
            }
        }
    }
}
