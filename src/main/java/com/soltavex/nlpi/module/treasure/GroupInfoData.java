/*
 * Read-only record that Gson fills by reflection from a JSON group object. Each field is bound to
 * the exact key in its annotation, and the class has getters only, so its values are set only by
 * deserialization.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GroupInfoData implements Serializable {

    @SerializedName("sg_id")
    private String sg_id;
    @SerializedName("u_id")
    private String u_id;
    @SerializedName("usgr_role")
    private String usgr_role;
    @SerializedName("usgr_timestamp")
    private String usgr_timestamp;
    @SerializedName("owner_id")
    private String owner_id;
    @SerializedName("sg_title")
    private String sg_title;
    @SerializedName("sg_code")
    private String sg_code;
    @SerializedName("sg_qrcode_url")
    private String sg_qrcode_url;
    /**
     * Nested array of GroupPartner objects, null when the key is absent; the getter returns this
     * same array, so a caller's changes to it are seen by every other holder of this object.
     */
    @SerializedName("group_partner")
    private GroupPartner[] group_partner;
    /**
     * Read from its own key, not derived from group_partner.length; nothing in the class keeps the
     * two in step.
     */
    @SerializedName("group_partner_num")
    private int group_partner_num;

    public String getSg_id() {
        return sg_id;
    }

    public String getU_id() {
        return u_id;
    }

    public String getUsgr_role() {
        return usgr_role;
    }

    public String getUsgr_timestamp() {
        return usgr_timestamp;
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

    public GroupPartner[] getGroup_partner() {
        return group_partner;
    }

    public int getGroup_partner_num() {
        return group_partner_num;
    }
}
