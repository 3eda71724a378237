/*
 * Gson holder for a subset of group fields that uses the same sg_id, owner_id, sg_title, sg_code
 * and sg_qrcode_url keys as GroupInfoData but has no partner data. All fields are strings and stay
 * null when their key is absent.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateGroupData implements Serializable {

    @SerializedName("sg_id")
    private String sg_id;
    @SerializedName("owner_id")
    private String owner_id;
    @SerializedName("sg_title")
    private String sg_title;
    @SerializedName("sg_code")
    private String sg_code;
    @SerializedName("sg_qrcode_url")
    private String sg_qrcode_url;

    public String getSg_id() {
        return sg_id;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public String getSg_title() {
        return sg_title;
    }

    public String getSg_code() {
        return sg_code;
    }

    public String getSg_qrcode_url() {
        return sg_qrcode_url;
    }
}
