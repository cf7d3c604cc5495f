package com.dalvofen.periodcalendar.data.category;

import android.content.Context;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.config.ConfigManager;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.NewsCategory;
import com.dalvofen.periodcalendar.util.NetworkUtils;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides categories stored in the database and fetches the config when none are stored.
 */

public class CategoryRepository implements CategoryCallbacks {

    /**
     * Global instance for singleton pattern.
     */
    private static CategoryRepository instance = null;

    /**
     * Application's context.
     */
    private final Context context;

    /**
     * Listener
     */
    NewsCategoryCallback newsCategoryListener;

    /**
     * Listener
     */
    CategoryCallback categoryListener;

    /**
     * Default private constructor.
     */
    private CategoryRepository() {
        this.context = PeriodCalendarApp.getContext();
    }

    /**
     * Gets an instance of the repository.
     *
     * @return an instance of the categories repository.
     */
    public static CategoryRepository getInstance() {
        // Created on first call and kept for the life of the process. The context comes from the
        // application, so holding it does not keep a screen alive.
        if (instance == null) {
            instance = new CategoryRepository();
        }
        return instance;
    }

    /**
     * Queries news categories from the database for this application.
     *
     * @param sl an identifier of a language news categories are to be fetched for.
     */
    private List<NewsCategory> queryNewsCategories(String sl) {
        // Starts as an empty list, so a SQLException leaves the result empty rather than null.
        List<Category> dbCategories = new ArrayList<>();
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,
                    DatabaseHelper.class);
            Dao<Category, String> dao = databaseHelper.getCategoryDao();
            QueryBuilder<Category, String> queryBuilder = dao.queryBuilder();
            // Both conditions must hold: the row type is "news" and the language equals sl.
            Where<Category, String> where = queryBuilder.where();
            where.eq("type", "news");
            where.and();
            where.eq("language", sl);
            PreparedQuery<Category> query = queryBuilder.prepare();
            dbCategories = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Each stored row is wrapped in a NewsCategory. The result is never null. It is empty when
        // the query failed or matched nothing.
        List<NewsCategory> newsCategories = new ArrayList<>();
        if (dbCategories != null && !dbCategories.isEmpty()) {
            for (Category category : dbCategories) {
                newsCategories.add(new NewsCategory(category));
            }
        }
        return newsCategories;
    }

    /**
     * Queries feedback categories from the database for this application.
     *
     * @param sl an identifier of a language categories are to be fetched for.
     */
    private List<Category> queryFeedbackCategories(String sl) {
        // Returns an empty list when the query throws. Otherwise it returns whatever the DAO
        // produced for type "feedback" in this language.
        List<Category> feedbackCategories = new ArrayList<>();
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,
                    DatabaseHelper.class);
            Dao<Category, String> dao = databaseHelper.getCategoryDao();
            QueryBuilder<Category, String> queryBuilder = dao.queryBuilder();
            Where<Category, String> where = queryBuilder.where();
            where.eq("type", "feedback");
            where.and();
            where.eq("language", sl);
            PreparedQuery<Category> query = queryBuilder.prepare();
            feedbackCategories = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return feedbackCategories;
    }

    /**
     * Sets a listener for this repository.
     *
     * Remember to clear this listener, when it is no longer needed!
     *
     * @param listener a listener to be invoked when conditions for it are met.
     */
    public void setCategoryListener(CategoryCallback listener) {
        // Only one listener is held, and setting a new one replaces the old one. A request already
        // in flight reports to whichever listener is set when its result arrives.
        this.categoryListener = listener;
    }

    /**
     * Sets a listener for this repository.
     *
     * Remember to clear this listener, when it is no longer needed!
     *
     * @param listener a listener to be invoked when conditions for it are met.
     */
    public void setNewsCategoryListener(NewsCategoryCallback listener) {
        // Only one listener is held. A null here has the same effect as clearNewsCategoryListener.
        this.newsCategoryListener = listener;
    }

    /**
     * Performs all actions needed to fetch news categories.
     *
     * Notifies with stored data if there is any. Otherwise fetches the config if
     * network is available and queries again. Notifies about failure otherwise.
     *
     * @param sl an identifier of a language news categories are to be fetched for.
     */
    public void requestNewsCategories(final String sl) {
        // Stored rows are used first. The config is fetched only when nothing is stored for this
        // language.
        List<NewsCategory> categories = queryNewsCategories(sl);
        if (categories == null || categories.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable()) {
                // After the config loads, the database is queried again. onLoaded fires only if
                // that second query finds rows, so the listener never receives an empty list.
                ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                    @Override
                    public void onSuccess() {
                        List<NewsCategory> newsCategories = queryNewsCategories(sl);
                        if (newsCategories != null && !newsCategories.isEmpty()) {
                            // The field is read when the callback runs. If the listener was
                            // cleared during the fetch, the result is dropped.
                            if (newsCategoryListener != null) {
                                newsCategoryListener.onLoaded(newsCategories);
                            }
                        } else {
                            if (newsCategoryListener != null) {
                                newsCategoryListener.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (newsCategoryListener != null) {
                            newsCategoryListener.onFailure();
                        }
                    }
                });
            } else {
                // When the device is offline and nothing is stored, the request always ends in
                // onFailure.
                if (newsCategoryListener != null) {
                    newsCategoryListener.onFailure();
                }
            }
        } else {
            if (newsCategoryListener != null) {
                newsCategoryListener.onLoaded(categories);
            }
        }
    }

    /**
     * Replaces all stored categories with the given ones.
     *
     * @param baseCategories a list of categories to save
     * @param sl an identifier of a language categories are to be saved for.
     */
    public void saveCategories(List<Category> baseCategories, String sl) {
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,
                    DatabaseHelper.class);
            // This clears the whole table, for every type and every language, before inserting.
            // Categories stored for any other language are gone after this call. A null or empty
            // list leaves the table empty. A SQLException partway through keeps only the rows
            // created so far.
            TableUtils.clearTable(databaseHelper.getConnectionSource(), Category.class);
            Dao<Category, String> dao = databaseHelper.getCategoryDao();
            if (baseCategories != null && !baseCategories.isEmpty()) {
                for (Category category : baseCategories) {
                    // Every row gets the language stamped on it so that the per-language queries
                    // can find it.
                    category.setLanguage(sl);
                    dao.create(category);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns currently saved news categories for given language.
     *
     * @param sl an identifier of a language news categories are to be fetched for.
     */
    public List<NewsCategory> getNewsCategories(String sl) {
        return queryNewsCategories(sl);
    }

    /**
     * Clears the listener for news categories.
     */
    public void clearNewsCategoryListener() {
        this.newsCategoryListener = null;
    }

    /**
     * Returns currently saved feedback categories for given language.
     * @param sl an identifier of a language feedback categories are to be fetched for.
     */
    public List<Category> getFeedbackCategories(String sl) {
        return queryFeedbackCategories(sl);
    }

    public void requestProductCategories(final String sl) {
        // This follows the same stored-first, then-config-fetch flow as requestNewsCategories, but
        // reports through categoryListener.
        List<Category> categories = queryProductCategories(sl);
        if (categories == null || categories.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable()) {
                ConfigManager.getInstance().fetchConfig(new ConfigManager.ConfigListener() {
                    @Override
                    public void onSuccess() {
                        // The result is re-read after the config loads. onLoaded fires only with a
                        // non-empty list.
                        List<Category> categories = queryProductCategories(sl);
                        if (categories != null && !categories.isEmpty()) {
                            if (categoryListener != null) {
                                categoryListener.onLoaded(categories);
                            }
                        } else {
                            if (categoryListener != null) {
                                categoryListener.onFailure();
                            }
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (categoryListener != null) {
                            categoryListener.onFailure();
                        }
                    }
                });
            } else {
                if (categoryListener != null) {
                    categoryListener.onFailure();
                }
            }
        } else {
            if (categoryListener != null) {
                categoryListener.onLoaded(categories);
            }
        }
    }
    /**
     * Returns currently saved product categories for given language.
     * @param sl an identifier of a language product categories are to be fetched for.
     */
    public List<Category> getProductCategories(final String sl) {
        return queryProductCategories(sl);
    }

    /**
     * Returns the id of the first product row for this language whose alias matches the one in the
     * query.
     */
    public int getTampaxProductId(String sl) {
        Category productCategories = null;
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,
                    DatabaseHelper.class);
            Dao<Category, String> dao = databaseHelper.getCategoryDao();
            QueryBuilder<Category, String> queryBuilder = dao.queryBuilder();
            Where<Category, String> where = queryBuilder.where();
            where.eq("type", "product");
            where.and();
            where.eq("language", sl);
            where.and();
            where.eq("alias", "product_tampax");
            PreparedQuery<Category> query = queryBuilder.prepare();
            productCategories = dao.queryForFirst(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // -1 means no row matched or the query threw.
        return productCategories != null ? productCategories.getId() : -1;
    }


    /**
     * Queries product categories from the database for this application.
     *
     * @param sl an identifier of a language product categories are to be fetched for.
     */
    public List<Category> queryProductCategories(final String sl) {
        // Empty list on SQLException. Otherwise, all rows of type "product" for the language.
        List<Category> productCategories = new ArrayList<>();
        try {
            DatabaseHelper databaseHelper = OpenHelperManager.getHelper(context,
                    DatabaseHelper.class);
            Dao<Category, String> dao = databaseHelper.getCategoryDao();
            QueryBuilder<Category, String> queryBuilder = dao.queryBuilder();
            Where<Category, String> where = queryBuilder.where();
            where.eq("type", "product");
            where.and();
            where.eq("language", sl);
            PreparedQuery<Category> query = queryBuilder.prepare();
            productCategories = dao.query(query);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return productCategories;
    }
}
