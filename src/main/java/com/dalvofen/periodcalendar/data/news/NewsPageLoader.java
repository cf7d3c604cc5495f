package com.dalvofen.periodcalendar.data.news;

import android.text.TextUtils;

import okhttp3.Headers;

import com.dalvofen.periodcalendar.api.Api;
import com.dalvofen.periodcalendar.model.NewsItem;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

/**
 * A simple class that provides ability to load news list by page. Does not
 * do any persistence.
 */

class NewsPageLoader {
    /**
     * How many pages do we have in total for query.
     */
    private int pageCount = 1;

    /**
     * Loads news response from the webservice.
     *
     * @param newsCategoryIds    ids of the categories.
     * @param page              number of the page with news items to fetch.
     * @param sl                current language of content
     * @param listener          callback that receives results of the operation.
     */
    public void loadPage(String newsCategoryIds,
                         final int page, String sl, final NewsCallbacks.NewsListener listener) {
        // pageCount starts at 1, so only page 1 is requested until a response reports a count.
        // Later pages beyond the last known count fail without a request. The count is shared by
        // all queries made through this loader.
        if (page > pageCount) {
            listener.onFailure();
        } else {
            Api.getApiService().getNewsList(newsCategoryIds, page, 1, sl)
                    .enqueue(new Callback<List<NewsItem>>() {
                        @Override
                        public void onResponse(Call<List<NewsItem>> call,
                                      Response<List<NewsItem>> response) {
                            if (response.isSuccessful()) {
                                try {
                                    Headers headers = response.headers();
                                    if (headers != null) {
                                        // The page count is taken from the
                                        // "X-Pagination-Page-Count" header. A missing or empty
                                        // value keeps the previous count.
                                        String pageCountHeader = headers
                                                .get("X-Pagination-Page-Count");
                                        if (!TextUtils.isEmpty(pageCountHeader)) {
                                            // Non-numeric text throws NumberFormatException, which
                                            // is caught below, so the previous count is kept.
                                            pageCount = Integer.valueOf(pageCountHeader);
                                        }
                                    }
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // The list is passed on unchanged and may be null, as NewsListener
                                // allows.
                                List<NewsItem> news = response.body();

                                listener.onLoaded(news);
                            } else {
                                listener.onFailure();
                            }
                        }

                        @Override
                        public void onFailure(Call<List<NewsItem>> call, Throwable t) {
                            listener.onFailure();
                        }
                    });
        }
    }
}
