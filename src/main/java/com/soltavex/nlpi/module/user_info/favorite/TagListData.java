/*
 * Gson reads one tag category, a name and a numeric id, from a JSON object.
 */
package com.soltavex.nlpi.module.user_info.favorite;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TagListData implements Serializable {

    @SerializedName("cate_name")
    private String cate_name;

    /**
     * cate_id is an int, so a missing key leaves it at 0. A value that is not numeric makes Gson
     * throw during parsing.
     */
    @SerializedName("cate_id")
    private int cate_id;

    public String getCate_name() {
        return cate_name;
    }

    public int getCate_id() {
        return cate_id;
    }
}
