/*
 * Read-only reply holding a result string, an error_message text and an array of
 * BookRecommendData; Gson fills all three, and any missing key leaves its field null.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookRecommendIrnResponse implements Serializable {

    @SerializedName("result")
    private String result;
    @SerializedName("error_message")
    private String errorMessage;
    @SerializedName("data")
    private BookRecommendData[] data;

    public String getResult() {
        return result;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public BookRecommendData[] getData() {
        return data;
    }
}
