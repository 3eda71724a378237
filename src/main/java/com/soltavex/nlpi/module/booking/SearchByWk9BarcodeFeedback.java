/*
 * Wraps the data key of a Gson-parsed reply as one BookRecommendData, which is null when the key
 * is missing.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchByWk9BarcodeFeedback implements Serializable {

    @SerializedName("data")
    private BookRecommendData data;

    public BookRecommendData getData() {
        return data;
    }

}
