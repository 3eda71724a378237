/*
 * Holds one record parsed by Gson, each field under the JSON key of the same name. Every value is
 * kept as a String, including the id fields, so callers compare or parse them as text. There are
 * no setters, so the fields are only read after deserialization.
 */
package com.soltavex.nlpi.module.hylib;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OpenBoxData implements Serializable {

    @SerializedName("o_id")
    private String o_id;
    @SerializedName("o_name")
    private String o_name;
    @SerializedName("o_code")
    private String o_code;
    @SerializedName("oc_id")
    private String oc_id;
    @SerializedName("o_status")
    private String o_status;
    @SerializedName("oc_name")
    private String oc_name;
    @SerializedName("ap_puid")
    private String ap_puid;
    @SerializedName("ap_id")
    private String ap_id;
    @SerializedName("af_id")
    private String af_id;
    /**
     * ab_id is an int in ThemeGuideNaviInfo but a String here, so a value from one needs
     * conversion before it is compared with the other.
     */
    @SerializedName("ab_id")
    private String ab_id;

    public String getO_id() {
        return o_id;
    }

    public String getO_name() {
        return o_name;
    }

    public String getO_code() {
        return o_code;
    }

    public String getOc_id() {
        return oc_id;
    }

    public String getO_status() {
        return o_status;
    }

    public String getOc_name() {
        return oc_name;
    }

    public String getAp_puid() {
        return ap_puid;
    }

    public String getAp_id() {
        return ap_id;
    }

    public String getAf_id() {
        return af_id;
    }

    public String getAb_id() {
        return ab_id;
    }

}
