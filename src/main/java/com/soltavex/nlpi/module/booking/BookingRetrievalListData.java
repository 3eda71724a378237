/*
 * Wraps the process_book array of BookingRetrievalData; it is null if that key is absent.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingRetrievalListData implements Serializable {


    @SerializedName("process_book")
    private BookingRetrievalData[] process_book;

    public BookingRetrievalData[] getProcess_book() {
        return process_book;
    }
}
