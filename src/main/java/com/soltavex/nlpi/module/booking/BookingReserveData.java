/*
 * One reservation entry as parsed by Gson. The fields from barcode through pavilion have getters
 * and setters. is_arrived, holdId, isArrival, holdcallNumber, location, cancelReserveBtn,
 * keepsite_name and receipt_logNo are read-only after parsing.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingReserveData implements Serializable {


    @SerializedName("barcode")
    private String barcode;
    @SerializedName("book_title")
    private String book_title;
    /**
     * irn uses the same key as in BookRecommendData and BookingBookStatusFeedback.
     */
    @SerializedName("irn")
    private String irn;
    @SerializedName("status_code")
    private String status_code;
    /**
     * dte, xdate, adte and hdte are kept as unparsed strings in whatever format the reply uses.
     */
    @SerializedName("dte")
    private String dte;
    @SerializedName("xdate")
    private String xdate;
    @SerializedName("adte")
    private String adte;
    @SerializedName("hdte")
    private String hdte;
    @SerializedName("serial")
    private String serial;
    /**
     * status and status_code come from separate keys and are stored independently; setting one
     * does not touch the other.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("pavilion")
    private String pavilion;
    /**
     * A primitive boolean, so it is false when the key is missing or null. isArrival below is a
     * separate string key that can be null, and the two are not kept in step.
     */
    @SerializedName("is_arrived")
    private boolean is_arrived;
    @SerializedName("holdId")
    private String holdId;

    @SerializedName("isArrival")
    private String isArrival;
    @SerializedName("holdcallNumber")
    private String holdcallNumber;
    @SerializedName("location")
    private String location;
    /**
     * The upper-case key CANCELRESERVE_BTN maps to cancelReserveBtn; Gson matches keys
     * case-sensitively, so the annotation must match the reply exactly.
     */
    @SerializedName("CANCELRESERVE_BTN")
    private String cancelReserveBtn;

    @SerializedName("keepsite_name")
    private String keepsite_name;

    @SerializedName("receipt_logNo")
    private String receipt_logNo;

    public String getLocation() {
        return location;
    }

    public String getCancelReserveBtn() {
        return cancelReserveBtn;
    }

    public String getIsArrival() {
        return isArrival;
    }

    public String getHoldcallNumber() {
        return holdcallNumber;
    }

    public String getHoldId() {
        return holdId;
    }

    public String getKeepsite_name() {
        return keepsite_name;
    }

    public String getReceipt_logNo() {
        return receipt_logNo;
    }

    /**
     * Named getIs_arrived; it returns the primitive, so it is never null.
     */
    public boolean getIs_arrived() {
        return is_arrived;
    }

    public String getDte() {
        return dte;
    }

    public void setDte(String dte) {
        this.dte = dte;
    }

    public String getXdate() {
        return xdate;
    }

    public void setXdate(String xdate) {
        this.xdate = xdate;
    }

    public String getAdte() {
        return adte;
    }

    public void setAdte(String adte) {
        this.adte = adte;
    }

    public String getHdte() {
        return hdte;
    }

    public void setHdte(String hdte) {
        this.hdte = hdte;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPavilion() {
        return pavilion;
    }

    public void setPavilion(String pavilion) {
        this.pavilion = pavilion;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getBook_title() {
        return book_title;
    }

    public void setBook_title(String book_title) {
        this.book_title = book_title;
    }

    public String getIrn() {
        return irn;
    }

    public void setIrn(String irn) {
        this.irn = irn;
    }

    public String getStatus_code() {
        return status_code;
    }

    public void setStatus_code(String status_code) {
        this.status_code = status_code;
    }
}
