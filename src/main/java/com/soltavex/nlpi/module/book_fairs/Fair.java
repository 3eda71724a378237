/*
 * Gson-mapped fair record with text fields and a FairBook array read from the list key; there are
 * no setters, so fields are set only by parsing.
 */
package com.soltavex.nlpi.module.book_fairs;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fair implements Serializable {
    @SerializedName("be_id")
    private String be_id;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    /**
     * order is held as a String, not a number.
     */
    @SerializedName("order")
    private String order;
    @SerializedName("list")
    private FairBook[] fairBooks;

    public String getBeId() {
        return be_id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getOrder() {
        return order;
    }

    public FairBook[] getFairBooks() {
        return fairBooks;
    }
}
