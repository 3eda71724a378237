/*
 * Reply of the hold list: a status flag and the user's holds.
 */
package com.soltavex.nlpi.module.booking;

import java.io.Serializable;

public class BookingReserveListFeedback implements Serializable {
    private boolean status;
    private BookingReserveData[] result;

    public boolean getStatus() {
        return status;
    }

    public BookingReserveData[] getResult() {
        return result;
    }
}
