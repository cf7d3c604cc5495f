/*
 * Keeps the last product list for each language on disk, through one lazily built DiskCache
 * limited to 10 * 1024 * 1024 = 10,485,760 bytes.
 */
package com.dalvofen.periodcalendar.data.product;

import android.content.Context;

import com.dalvofen.periodcalendar.PeriodCalendarApp;
import com.dalvofen.periodcalendar.data.DiskCache;
import com.dalvofen.periodcalendar.model.Product;

import java.io.IOException;
import java.util.List;

public class ProductCache {

    private static volatile ProductCache instance;

    /**
     * Stays null if DiskCache.create throws; both accessors then behave as an empty cache,
     * returning null and writing nothing.
     */
    private static DiskCache diskCache;

    private ProductCache(Context context) {
        try {
            diskCache = DiskCache.create(context, Product.class.getClassLoader(),
                    "productsCache", 10 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static synchronized ProductCache getInstance() {
        if (instance == null) {
            instance = new ProductCache(PeriodCalendarApp.getContext());
        }
        return instance;
    }

    public List<Product> getProducts(String lang){
        return diskCache != null ? diskCache.get(lang) : null;
    }

    /**
     * Null or empty lists are not written, so an earlier non-empty entry for the language survives
     * a failed or empty load.
     */
    public void saveProducts(List<Product> products, String lang){
        if (products != null && !products.isEmpty() && diskCache != null)
            diskCache.put(lang, products);
    }

}
