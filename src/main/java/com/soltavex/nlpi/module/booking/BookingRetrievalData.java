/*
 * Read-only record for one item in a retrieval list, filled by Gson from mostly capitalised keys;
 * with no setters, values change only by re-parsing.
 */
package com.soltavex.nlpi.module.booking;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BookingRetrievalData implements Serializable {
    /**
     * Barcode, Callnumber, BookStatus, AppDate and the two KeepSite keys start with a capital
     * letter, while holdId, title and imgUrl do not; Gson matches case, so each annotation must
     * mirror the reply exactly.
     */
    @SerializedName("Barcode")
    private String Barcode;
    @SerializedName("Callnumber")
    private String Callnumber;
    @SerializedName("BookStatus")
    private String BookStatus;
    @SerializedName("AppDate")
    private String AppDate;
    @SerializedName("KeepLibKeepSiteName")
    private String KeepLibKeepSiteName;
    @SerializedName("PickUpKeepSiteName")
    private String PickUpKeepSiteName;
    @SerializedName("holdId")
    private String holdId;
    @SerializedName("title")
    private String title;
    @SerializedName("imgUrl")
    private String imgUrl;

    public String getTitle() {
        return title;
    }

    public String getKeepLibKeepSiteName() {
        return KeepLibKeepSiteName;
    }

    public String getCallnumber() {
        return Callnumber;
    }

    public String getBarcode() {
        return Barcode;
    }

    public String getPickUpKeepSiteName() {
        return PickUpKeepSiteName;
    }

    public String getAppDate() {
        return AppDate;
    }

    public String getBookStatus() {
        return BookStatus;
    }

    public String getHoldId() {
        return holdId;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
