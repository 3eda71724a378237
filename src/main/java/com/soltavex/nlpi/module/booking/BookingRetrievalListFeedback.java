/*
 * Reply of the retrieval list: a status flag and the list data (process_book).
 */
package com.soltavex.nlpi.module.booking;

import java.io.Serializable;

public class BookingRetrievalListFeedback implements Serializable {
    private boolean status;
    private BookingRetrievalListData data;

    public boolean getStatus() {
        return status;
    }

    public BookingRetrievalListData getData() {
        return data;
    }
}
