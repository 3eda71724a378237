/*
 * Wraps a single count parsed from JSON; if the count key is missing, the field keeps the int
 * default of 0.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AvailableCountData implements Serializable {
    @SerializedName("count")
    private int count;


    public int getCount() {
        return count;
    }
}
