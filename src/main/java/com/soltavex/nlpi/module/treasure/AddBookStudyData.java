/*
 * Holds the two experience counts Gson reads from a JSON reply, adding_exp and u_exp; a missing
 * key leaves its count at 0.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddBookStudyData implements Serializable {

    @SerializedName("adding_exp")
    private int adding_exp;
    @SerializedName("u_exp")
    private int u_exp;

    public int getAdding_exp() {
        return adding_exp;
    }

    public int getU_exp() {
        return u_exp;
    }
}
