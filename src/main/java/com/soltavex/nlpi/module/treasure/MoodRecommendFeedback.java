/*
 * Wraps the reply's data array of SearchResultData items for Gson; the array is null when the key
 * is missing.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;
import com.soltavex.nlpi.module.search.SearchResultData;

import java.io.Serializable;

public class MoodRecommendFeedback implements Serializable {

    @SerializedName("data")
    private SearchResultData[] data;

    public SearchResultData[] getData() {
        return data;
    }
}
