/*
 * Maps one error-code entry from JSON: its ec_id, its code, two text variants keyed ec_text_zh and
 * ec_text_en, an enabled flag and a creation timestamp, all held as strings.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorListData implements Serializable {

    @SerializedName("ec_id")
    private String ec_id;

    public String getEc_id() {
        return ec_id;
    }

    @SerializedName("ec_code")
    private String ec_code;

    @SerializedName("ec_text_zh")
    private String ec_text_zh;

    @SerializedName("ec_text_en")
    private String ec_text_en;

    /**
     * ec_enabled is a string rather than a boolean, so testing it needs a string comparison, not a
     * boolean check.
     */
    @SerializedName("ec_enabled")
    private String ec_enabled;

    @SerializedName("ec_create_timestamp")
    private String ec_create_timestamp;

    public String getEc_code() {
        return ec_code;
    }

    public String getEc_text_zh() {
        return ec_text_zh;
    }

    public String getEc_text_en() {
        return ec_text_en;
    }

    public String getEc_enabled() {
        return ec_enabled;
    }

    public String getEc_create_timestamp() {
        return ec_create_timestamp;
    }

}
