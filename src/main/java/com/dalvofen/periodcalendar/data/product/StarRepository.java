/*
 * Keeps per-product star flags in a local Star table through ORMLite and overlays them on the
 * products cached by ProductCache. The same table feeds the batch built for upload and is emptied
 * when stars are reset or cleared.
 */
package com.dalvofen.periodcalendar.data.product;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.db.DatabaseHelper;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.model.Star;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StarRepository {

    public StarRepository() {
    }

    /**
     * Products with no Star row keep the flag stored in the cache. Each star is checked against
     * every product, so cost grows with stars times products. Returns null when nothing is cached
     * for the language.
     */
    public List<Product> getProductsWithStars(String lang) {
        List<Product> products = ProductCache.getInstance().getProducts(lang);

        List<Star> stars = getStars();

        if (products != null && !products.isEmpty() && !stars.isEmpty()) {
            for (Star star : stars) {
                for (Product product : products) {
                    if (product.getId() == star.getId())
                        product.setIsStarred(star.getStarred());
                }
            }
        }

        return products;
    }

    void clearStars() {
        try {
            DatabaseHelper helper = OpenHelperManager
                    .getHelper(PeriodCalendarApp.getContext(), DatabaseHelper.class);
            TableUtils.clearTable(helper.getConnectionSource(), Star.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts as a toggle on whether a row exists: an existing row for the product is deleted
     * whatever starred says, and starred is used only when a new row is created.
     */
    void toggleStar(int id, int starred) {
        try {
            DatabaseHelper helper =
                    OpenHelperManager.getHelper(PeriodCalendarApp.getContext(), DatabaseHelper.class);
            Dao<Star, Integer> starDao = helper.getStarDao();
            QueryBuilder<Star, Integer> queryBuilder = starDao.queryBuilder();
            // id_product is the column used for the lookup; only the first matching row is
            // removed.
            queryBuilder.where().eq("id_product", id);

            Star star;
            if ((star = queryBuilder.queryForFirst()) != null) {
                starDao.delete(star);
            } else {
                starDao.create(new Star(id, starred));
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    void cacheProducts(List<Product> products, String lang) throws IOException {
        ProductCache.getInstance().saveProducts(products, lang);
    }

    /**
     * Returns the empty list built here when the query throws.
     */
    List<Star> getStars() {
        List<Star> stars = new ArrayList<>();
        try {
            DatabaseHelper dbHelper =
                    OpenHelperManager.getHelper(PeriodCalendarApp.getContext(), DatabaseHelper.class);
            stars = dbHelper.getStarDao().queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return stars;
    }
}
