/*
 * Reads the same cate_name and cate_id keys as TagListData plus a total count, but here cate_id is
 * kept as a string.
 */
package com.soltavex.nlpi.module.user_info.hylib;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagData implements Serializable {

    @SerializedName("cate_name")
    private String cate_name;

    @SerializedName("cate_id")
    private String cate_id;

    /**
     * total is an int, so it stays 0 when the key is absent.
     */
    @SerializedName("total")
    private int total;

    public String getCate_name() {
        return cate_name;
    }

    public String getCate_id() {
        return cate_id;
    }

    public int getTotal() {
        return total;
    }
}
