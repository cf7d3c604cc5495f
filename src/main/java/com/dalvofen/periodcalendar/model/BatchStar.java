/*
 * Wraps a list of Star objects sent under the JSON key products; isEmpty is true for a null list
 * as well as an empty one.
 */
package com.dalvofen.periodcalendar.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BatchStar {

    @SerializedName("products")
    private List<Star> mStars;


    public BatchStar(List<Star> stars) {
        mStars = stars;
    }

    public boolean isEmpty() {
        return mStars == null || mStars.isEmpty();
    }
}
