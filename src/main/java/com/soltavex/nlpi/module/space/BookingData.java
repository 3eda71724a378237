/*
 * Bundles one booking's times, description, host, main resource and participant ids. Every field
 * has both a getter and a setter, so an instance can be filled in code as well as from JSON. The
 * @SerializedName keys apply when Gson reads and when it writes, so renaming a field does not
 * change the JSON shape.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingData implements Serializable {

    /**
     * The start and end dates are kept as plain strings, and nothing here checks or parses their
     * format.
     */
    @SerializedName("bookingEndDate")
    private String bookingEndDate;

    @SerializedName("bookingStartDate")
    private String bookingStartDate;

    @SerializedName("description")
    private String description;

    @SerializedName("hostId")
    private String hostId;

    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public String getBookingStartDate() {
        return bookingStartDate;
    }

    public String getDescription() {
        return description;
    }

    public String getHostId() {
        return hostId;
    }

    public String getMainResourceId() {
        return mainResourceId;
    }

    /**
     * Returns the stored array itself rather than a copy, so element changes made by a caller show
     * up in this object.
     */
    public String[] getBookingParticipantIdList() {
        return bookingParticipantIdList;
    }

    @SerializedName("mainResourceId")
    private String mainResourceId;

    @SerializedName("bookingParticipantIdList")
    private String[] bookingParticipantIdList;

    public void setBookingEndDate(String bookingEndDate) {
        this.bookingEndDate = bookingEndDate;
    }

    public void setBookingStartDate(String bookingStartDate) {
        this.bookingStartDate = bookingStartDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setHostId(String hostId) {
        this.hostId = hostId;
    }

    public void setMainResourceId(String mainResourceId) {
        this.mainResourceId = mainResourceId;
    }

    public void setBookingParticipantIdList(String[] bookingParticipantIdList) {
        this.bookingParticipantIdList = bookingParticipantIdList;
    }
}
