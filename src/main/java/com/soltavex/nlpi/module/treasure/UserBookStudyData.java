/*
 * Holds one book entry that Gson fills and that callers may then change through setters.
 * UserBookStudyResult groups these entries into its unread and readed arrays.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserBookStudyData implements Serializable {

    @SerializedName("f_name")
    private String f_name;
    @SerializedName("f_id")
    private String f_id;
    @SerializedName("category_id")
    private String category_id;
    @SerializedName("irn")
    private String irn;
    @SerializedName("Head")
    private String Head;
    /**
     * This field has no annotation, so Gson's default naming binds it to the key barcode; it can
     * also be filled later through setBarcode.
     */
    private String barcode;

    public String getF_name() { return f_name; }

    public String getF_id() { return f_id; }

    public String getCategory_id() { return category_id; }

    public String getIrn() { return irn; }

    public String getHead() { return Head; }

    /**
     * Declared below the getters but bound to its key like the other fields, because declaration
     * order has no effect on Gson.
     */
    @SerializedName("imgUrl")
    private String imgUrl;

    public String getImgUrl() { return imgUrl; }

    public String getBarcode() {
        return barcode;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public void setF_id(String f_id) {
        this.f_id = f_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public void setIrn(String irn) {
        this.irn = irn;
    }

    /**
     * The parameter is lowercase, so the plain assignment reaches the Head field without needing
     * this.
     */
    public void setHead(String head) {
        Head = head;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}
