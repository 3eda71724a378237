/*
 * Holds a booking record returned as JSON, with each field tied to its key by @SerializedName and
 * filled by Gson. Times and identifiers stay as strings, and participants arrive as a nested
 * BookingParticipants array. userCount and renewCount are ints that default to 0 when absent. Only
 * some fields have getters, and a smaller set also has setters that can overwrite the parsed
 * values.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingResult implements Serializable {
    @SerializedName("bid")
    private String bid;

    @SerializedName("bookingStartDate")
    private String bookingStartDate;

    /**
     * bookingCode is stored separately from bid; both are plain strings, and nothing here ties one
     * to the other.
     */
    @SerializedName("bookingCode")
    private String bookingCode;

    @SerializedName("bookingEndDate")
    private String bookingEndDate;

    @SerializedName("lastModifyDate")
    private String lastModifyDate;

    @SerializedName("createDate")
    private String createDate;

    @SerializedName("creatorId")
    private String creatorId;

    @SerializedName("description")
    private String description;

    @SerializedName("hostAccount")
    private String hostAccount;

    @SerializedName("hostId")
    private String hostId;

    @SerializedName("hostName")
    private String hostName;

    @SerializedName("mainResourceId")
    private String mainResourceId;

    /**
     * Gson builds each element with the BookingParticipants mapping. A missing key leaves this
     * array null rather than empty, so readers must check for null before iterating.
     */
    @SerializedName("bookingParticipants")
    private BookingParticipants[] bookingParticipants;

    /**
     * userCount is a primitive int, so an absent or null value reads as 0 and cannot be told apart
     * from a real zero.
     */
    @SerializedName("userCount")
    private int userCount;

    @SerializedName("mainResourceCateId")
    private String mainResourceCateId;

    @SerializedName("mainResourceName")
    private String mainResourceName;

    @SerializedName("locationId")
    private String locationId;

    @SerializedName("branchId")
    private String branchId;

    @SerializedName("mainResourceType")
    private String mainResourceType;

    /**
     * status and violationStatus are raw strings, and this class enforces no fixed set of values
     * for them.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("violationStatus")
    private String violationStatus;

    @SerializedName("type")
    private String type;

    @SerializedName("creatorName")
    private String creatorName;

    @SerializedName("modifierId")
    private String modifierId;

    @SerializedName("modifierName")
    private String modifierName;

    /**
     * Like userCount, a missing renewCount stays at 0.
     */
    @SerializedName("renewCount")
    private int renewCount;

    @SerializedName("bookingMode")
    private String bookingMode;

    @SerializedName("roomServiceFlag")
    private String roomServiceFlag;

    @SerializedName("subject")
    private String subject;

    @SerializedName("useFinishCheckStatus")
    private String useFinishCheckStatus;

    public int getUserCount() {
        return userCount;
    }

    public String getBid() {
        return bid;
    }

    public String getMainResourceCateId() {
        return mainResourceCateId;
    }

    public String getMainResourceName() {
        return mainResourceName;
    }

    public String getStatus() {
        return status;
    }

    public String getBookingCode() {
        return bookingCode;
    }

    /**
     * Returns the date string exactly as received, or as last replaced through setBookingEndDate.
     */
    public String getBookingEndDate() {
        return bookingEndDate;
    }

    public String getBookingStartDate() {
        return bookingStartDate;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDescription() {
        return description;
    }

    public String getHostAccount() {
        return hostAccount;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getViolationStatus() {
        return violationStatus;
    }

    public String getMainResourceId() {
        return mainResourceId;
    }

    /**
     * Returns the stored array itself, not a copy, so element changes made by a caller alter this
     * record.
     */
    public BookingParticipants[] getBookingParticipants() {
        return bookingParticipants;
    }

    /**
     * The setters overwrite the parsed value in place; fields without setters keep whatever the
     * JSON supplied.
     */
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

    public void setBookingParticipants(BookingParticipants[] bookingParticipants) {
        this.bookingParticipants = bookingParticipants;
    }
}
