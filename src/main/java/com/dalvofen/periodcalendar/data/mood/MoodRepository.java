/*
 * Looks up mood rows in the ORMLite database through a lazily created single instance that keeps
 * the application context. getMoodDrawableId matches a mood by its id_mood column and turns the
 * first match's id into a drawable resource name within the app package, falling back to the stub
 * drawable. getMoodsByType returns the moods whose type_mood equals the given number, serving
 * callers of MoodSource. Both methods get the database helper from OpenHelperManager on each call.
 */
package com.dalvofen.periodcalendar.data.mood;

import android.content.Context;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.Mood;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.pg.periodcalendar_40817_1617_cmg_0076.R;

import java.sql.SQLException;
import java.util.List;

public class MoodRepository implements MoodSource{
    /**
     * Global instance for singleton pattern.
     */
    private static MoodRepository instance = null;

    /**
     * Context of the application.
     */
    private final Context context;

    /**
     * Default private constructor.
     */
    private MoodRepository() {
        this.context = PeriodCalendarApp.getContext();
    }

    /**
     * Gets an instance of the repository.
     *
     * @return the object of this repository.
     */
    public static MoodRepository getInstance() {
        if (instance == null) {
            instance = new MoodRepository();
        }
        return instance;
    }

    /**
     * The first row's getId() string is used as a drawable name; getIdentifier gives 0 when no
     * drawable has that name, so mood_stub comes back only for an empty result or an SQLException.
     */
    public int getMoodDrawableId(final String moodId) {
        DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
        try {
            Dao<Mood, Integer> moodDao = databaseHelper.getMoodDao();
            QueryBuilder<Mood, Integer> queryBuilder = moodDao.queryBuilder();
            Where<Mood, Integer> where = queryBuilder.where();
            where.eq("id_mood", moodId);
            List<Mood> moods = moodDao.query(queryBuilder.prepare());
            return moods != null && !moods.isEmpty() ? context.getResources()
                    .getIdentifier(moods.get(0).getId(), "drawable",
                            PeriodCalendarApp.getContext().getPackageName()) : R.drawable.mood_stub;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return R.drawable.mood_stub;
    }

    @Override
    public List<Mood> getMoodsByType(int type) {
        // Starts as null, so an SQLException makes the method return null rather than an empty
        // list.
        List<Mood> moods = null;
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,
                    DatabaseHelper.class);

            Dao<Mood, Integer> dao = databaseHelper.getMoodDao();

            QueryBuilder<Mood, Integer> queryBuilder = dao.queryBuilder();

            Where<Mood, Integer> where = queryBuilder.where();
            where.eq("type_mood", type);

            moods = dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return moods;
    }
}
