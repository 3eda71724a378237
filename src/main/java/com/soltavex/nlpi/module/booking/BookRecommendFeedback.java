/*
 * Wraps the data array of BookRecommendData from a reply; data stays null when that key is absent.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookRecommendFeedback implements Serializable {


    @SerializedName("data")
    private BookRecommendData[] data;

    public BookRecommendData[] getData() {
        return data;
    }
}
