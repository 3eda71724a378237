/*
 * Gson model of a search hit: ISBN, record number, heading, text, imprint, description, image URL
 * and a count. Each field is read from the key of the same name and is null when absent. Unlike
 * SearchResultData, it has no locations or favorite flag.
 */
package com.soltavex.nlpi.module.search;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchWk9ResultData implements Serializable {
    @SerializedName("isbn")
    private String isbn;
    @SerializedName("irn")
    private String irn;
    @SerializedName("head")
    private String head;
    @SerializedName("text")
    private String text;
    @SerializedName("imprint")
    private String imprint;
    @SerializedName("dsc")
    private String dsc;
    @SerializedName("image")
    private String imageUrl;
    /**
     * Kept as a String, matching SearchResultData but not SearchByBarcodeResult, which reads
     * irn_cnt as an int.
     */
    @SerializedName("irn_cnt")
    private String irn_cnt;

    public String getIsbn() {
        return isbn;
    }

    public String getIrn() {
        return irn;
    }

    public String getHead() {
        return head;
    }

    public String getText() {
        return text;
    }

    public String getImprint() {
        return imprint;
    }

    public String getDsc() {
        return dsc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIrn_cnt() {
        return irn_cnt;
    }
}
