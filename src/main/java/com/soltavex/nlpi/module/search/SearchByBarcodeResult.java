/*
 * Gson model of a barcode search result: the bibliographic fields of one record plus its per-copy
 * entries from the "group" key as SearchByBarcodeData objects. Missing keys leave fields null, or
 * 0 for irn_cnt.
 */
package com.soltavex.nlpi.module.search;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchByBarcodeResult implements Serializable {
    @SerializedName("isbn")
    private String isbn;
    @SerializedName("irn")
    private String irn;
    @SerializedName("pubyear")
    private String pubyear;
    @SerializedName("author")
    private String author;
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
    @SerializedName("irn_cnt")
    private int irn_cnt;
    /**
     * Named claSS because class is a Java keyword and cannot be a field name; SerializedName maps
     * it to the "class" key.
     */
    @SerializedName("class")
    private String claSS;
    @SerializedName("sfx")
    private String sfx;
    @SerializedName("group")
    private SearchByBarcodeData[] bookGroupInfos;

    public String getClaSS() {
        return claSS;
    }

    public String getSfx() {
        return sfx;
    }

    public String getIrn() {
        return irn;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getAuthor() {
        return author;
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

    /**
     * Returns the deserialized array itself, not a copy. It is null when the response had no
     * "group" key.
     */
    public SearchByBarcodeData[] bookGroupInfos() {
        return bookGroupInfos;
    }
}
