/*
 * Gson model of one copy entry from the "group" array of a barcode search result. It holds the
 * barcode, call number, notes, status with due date, reserve flag, keeping room and format, filled
 * by their serialized names.
 */
package com.soltavex.nlpi.module.search;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchByBarcodeData implements Serializable {
    @SerializedName("barcode")
    private String barcode;
    @SerializedName("callNumber")
    private String callNumber;
    @SerializedName("appendixNote")
    private String appendixNote;
    @SerializedName("status_dueDate")
    private String status_dueDate;
    @SerializedName("isCanReserve")
    private String isCanReserve;
    @SerializedName("keepSiteRoom")
    private String keepSiteRoom;
    @SerializedName("format")
    private String format;
}
