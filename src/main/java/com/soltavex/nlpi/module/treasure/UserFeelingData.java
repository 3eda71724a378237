/*
 * Gson record for one feeling, with an id, a title and an experience count.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserFeelingData implements Serializable {

    @SerializedName("feeling_id")
    private int feeling_id;
    @SerializedName("feeling_title")
    private String feeling_title;
    @SerializedName("feeling_exp")
    private int feeling_exp;

    public int getFeeling_id() {
        return feeling_id;
    }

    public String getFeeling_title() {
        return feeling_title;
    }

    public int getFeeling_exp() {
        // Caps the returned value at 6 while the field keeps the raw number: 9 reads as 6, 4 reads
        // as 4, and negatives pass through unchanged.
        return feeling_exp>6?6:feeling_exp;
    }
}
