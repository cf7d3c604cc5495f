/*
 * Holds the in-memory product list and routes each load through ProductApi when the network is
 * available. When offline or when the request fails, it falls back to the disk cache with star
 * flags from StarRepository. Every published list is also offered to the cache and passed to the
 * one registered ProductsListener. Star toggles are stored locally first and then, if online and
 * registered, handed to SyncService for upload.
 */
package com.dalvofen.periodcalendar.data.product;

import com.dalvofen.periodcalendar.model.AuthStatus;
import com.dalvofen.periodcalendar.model.BatchStar;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.security.UserPrefs;
import com.dalvofen.periodcalendar.service.SyncService;
import com.dalvofen.periodcalendar.util.LocaleUtils;
import com.dalvofen.periodcalendar.util.NetworkUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProductRepository implements ProductDataSource {

    private static ProductRepository instance = null;

    private final ProductApi api;

    private final StarRepository starRepo;

    /**
     * Replaced wholesale by each published list; it starts empty so getProducts and hasProducts
     * work before the first load.
     */
    private List<Product> products;

    private ProductsListener listener;

    private StarChangeListener starListener;

    private ProductRepository(ProductApi api, StarRepository starRepo) {
        this.api = api;
        this.starRepo = starRepo;
        products = new ArrayList<>();
    }

    public static ProductRepository getInstance() {
        if (instance == null)
            instance = new ProductRepository(new ProductApi(), new StarRepository());
        return instance;
    }

    /**
     * A product is added once per matching category entry, so a product listing the same id twice
     * appears twice. A null absorbency matches any product, and products with null or empty
     * category lists never match.
     */
    private List<Product> filterByCategory(int catID, Integer absorbency) {
        List<Product> filteredProducts = new ArrayList<>();
        for (Product product : products) {
            List<Category> categories = product.getCategoryList();
            if (categories != null && !categories.isEmpty()) {
                for (Category c : categories) {
                    if (c != null && c.getId() == catID && (absorbency == null || product.getAbsorbency() == absorbency)) {
                        filteredProducts.add(product);
                    }
                }
            }
        }
        return filteredProducts;
    }

    /**
     * The list is stored, then cached, then announced, so a listener that reads getProducts sees
     * the new list.
     */
    private void publishProducts(List<Product> products, String lang) {
        this.products = products;
        cacheProducts(products, lang);
        if (listener != null) listener.onSuccess(products);
    }

    /**
     * Reached when offline or when the request failed; an absent or empty cache becomes onFailure
     * instead of an empty success.
     */
    private void loadFromCache(String lang) {
        List<Product> products = starRepo.getProductsWithStars(lang);

        if (products != null && !products.isEmpty())
            publishProducts(products, lang);
        else
            notifyFailure();
    }

    private void cacheProducts(List<Product> products, String lang) {
        try {
            starRepo.cacheProducts(products, lang);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void notifyFailure() {
        if (listener != null)
            listener.onFailure();
    }

    /**
     * Filters the loaded products by categoryId and absorbency. When nothing is loaded, the held
     * empty list itself is returned rather than a new one.
     */
    public List<Product> getProducts(int categoryId, String lang, Integer absorbency) {
        return (!products.isEmpty()) ? filterByCategory(categoryId, absorbency) : products;
    }

    public void toggleStar(final int id, int starredStatus) {
        applyStarToggle(id, starredStatus);

        // The local change stays stored either way; the server sync is requested only when the
        // network is available and the user status is REGISTERED.
        if (NetworkUtils.isNetworkAvailable() && UserPrefs.getInstance().getAuthStatus() == AuthStatus.REGISTERED)
            SyncService.requestProductStarSync();
    }

    public void setProductsListener(ProductsListener listener) {
        this.listener = listener;
    }

    /**
     * The result arrives asynchronously through the registered listener, so a listener set after
     * the callback fires misses it.
     */
    public void loadProducts(final String lang) {
        if (NetworkUtils.isNetworkAvailable()) {
            api.fetchProducts(lang, new ProductsListener() {
                @Override
                public void onSuccess(List<Product> products) {
                    publishProducts(products, lang);
                }

                @Override
                public void onFailure() {
                    loadFromCache(lang);
                }
            });
        } else {
            loadFromCache(lang);
        }
    }

    public boolean uploadStars(BatchStar batchStar) {
        return api.uploadStars(batchStar);
    }

    void applyStarToggle(int id, int starredStatus) {
        starRepo.toggleStar(id, starredStatus);
        if (starListener != null) starListener.onChanged();
    }

    public boolean hasProducts() {
        return !products.isEmpty();
    }

    /**
     * The listener is dropped before the list is emptied, so a load still in flight updates the
     * list but notifies nobody.
     */
    public void clear() {
        listener = null;
        products.clear();
    }

    public void clearStarListener() {
        starListener = null;
    }

    public BatchStar buildBatchStar() {
        return new BatchStar(starRepo.getStars());
    }

    public void clearStarData() {
        starRepo.clearStars();
    }

    /**
     * For each supported language, this reads the cached products with the current stars overlaid,
     * zeroes every flag and writes them back. The Star table is cleared only afterwards, because
     * the overlay reads it. A language with no cache passes null, which saveProducts ignores.
     */
    public void resetStars() {
        for (String lang : LocaleUtils.getSupportedLanguages()) {
            List<Product> products = starRepo.getProductsWithStars(lang);
            if (products != null) {
                for (Product p : products) {
                    p.setIsStarred(0);
                }
            }
            cacheProducts(products, lang);
        }
        clearStarData();
    }
}
