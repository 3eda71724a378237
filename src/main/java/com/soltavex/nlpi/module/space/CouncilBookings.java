/*
 * Holds the start and end of one booking entry nested in ResourceBooking, as strings read from
 * JSON; either one is null if its key is missing.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouncilBookings implements Serializable {

    @SerializedName("bookingEndDate")
    private String bookingEndDate;

    @SerializedName("bookingStartDate")
    private String bookingStartDate;

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public String getBookingStartDate() {
        return bookingStartDate;
    }
}
