/*
 * Gson result holding an image string plus the same adding_exp and u_exp counters as
 * AddBookStudyData and UserReadBookData; a missing int key reads as 0.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UploadCoverData implements Serializable {

    @SerializedName("image")
    private String image;
    @SerializedName("adding_exp")
    private int adding_exp;
    @SerializedName("u_exp")
    private int u_exp;

    public String getImage() {
        return image;
    }

    public int getAdding_exp() {
        return adding_exp;
    }

    public int getU_exp() {
        return u_exp;
    }
}
