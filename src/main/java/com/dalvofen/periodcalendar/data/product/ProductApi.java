/*
 * Wraps the product web calls: an asynchronous request for the product list, keyed by the ids of
 * the product categories, and a blocking upload of a batch of star changes. Results of the list
 * request reach the caller only through the ProductsListener passed in.
 */
package com.dalvofen.periodcalendar.data.product;

import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.data.category.CategoryRepository;
import com.dalvofen.periodcalendar.model.BatchStar;
import com.dalvofen.periodcalendar.model.Category;
import com.dalvofen.periodcalendar.model.Product;
import com.dalvofen.periodcalendar.util.LocaleUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.List;

public class ProductApi {

    public ProductApi() {
    }

    /**
     * Requests products for the comma-joined ids of the product categories; categories 3, 7 and 12
     * give "3,7,12". The category list uses LocaleUtils.getLanguage(), not lang. Non-2xx
     * responses and transport failures both end in onFailure.
     */
    public void fetchProducts(final String lang, final ProductDataSource.ProductsListener listener) {
        StringBuilder builder = new StringBuilder();
        for (Category c : CategoryRepository.getInstance().getProductCategories(LocaleUtils.getLanguage())) {
            // A comma goes before every id except the first, so there is no leading or trailing
            // separator; with no categories the request gets an empty id string.
            if (builder.length() > 0)
                builder.append(',');
            builder.append(c.getId());
        }
        String ids = builder.toString();
        Api.getApiService().getProducts(ids, lang, null).enqueue(new Callback<List<Product>>() {
            @Override
            public void onResponse(Call<List<Product>> call, Response<List<Product>> response) {
                if (response.isSuccessful()) {
                    List<Product> products = response.body();
                    listener.onSuccess(products);
                } else {
                    listener.onFailure();
                }
            }

            @Override
            public void onFailure(Call<List<Product>> call, Throwable t) {
                listener.onFailure();
            }
        });
    }

    /**
     * Blocks on execute(), so it must run off the main thread. It returns true only for a 2xx
     * response and false for any other status or an IOException.
     */
    boolean uploadStars(BatchStar batch) {
        try {
            if (Api.getApiService().sendBatchStar(batch).execute().isSuccessful())
                return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
