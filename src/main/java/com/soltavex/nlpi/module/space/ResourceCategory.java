/*
 * Describes one resource category from JSON: its ids, code, name and engName, priority, status,
 * type, booking type, and a nested PolicyContents object. All values are set only by
 * deserialization.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceCategory implements Serializable {
    @SerializedName("cateId")
    private String cateId;

    @SerializedName("bookingType")
    private String bookingType;

    @SerializedName("branchId")
    private String branchId;

    @SerializedName("code")
    private String code;

    @SerializedName("name")
    private String name;

    @SerializedName("engName")
    private String engName;

    /**
     * priority is an int, so it reads 0 when the key is missing.
     */
    @SerializedName("priority")
    private int priority;

    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    /**
     * Gson builds this object from the nested policyContents JSON object. If the key is missing,
     * getPolicyContents returns null, so callers need a null check before reading
     * resourceSelectionMode.
     */
    @SerializedName("policyContents")
    private PolicyContents policyContents;

    public String getCateId() {
        return cateId;
    }

    public String getBookingType() {
        return bookingType;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getEngName() {
        return engName;
    }

    public int getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public PolicyContents getPolicyContents() {
        return policyContents;
    }
}
