/*
 * Listener contracts for the results of product loading and for star changes, used by
 * ProductRepository and ProductApi.
 */
package com.dalvofen.periodcalendar.data.product;

import com.dalvofen.periodcalendar.model.Product;

import java.util.List;

public interface ProductDataSource {

    interface ProductsListener {

        void onSuccess(List<Product> products);

        void onFailure();
    }

    interface StarChangeListener {

        void onChanged();
    }
}
