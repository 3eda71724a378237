/*
 * Holds one dispenser record parsed from JSON by Gson. There are no setters, so every field is
 * read-only after parsing. Its keys and types match SuspensionResult field for field, so the same
 * JSON object can be read into either class.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DispenserResult implements Serializable {
    @SerializedName("rid")
    private String rid;

    @SerializedName("configId")
    private String configId;

    @SerializedName("configName")
    private String configName;

    /**
     * createDate and lastModifyDate stay as strings, and nothing here parses or compares them.
     */
    @SerializedName("createDate")
    private String createDate;

    @SerializedName("dispenserId")
    private String dispenserId;

    @SerializedName("lastModifyDate")
    private String lastModifyDate;

    @SerializedName("machineId")
    private String machineId;

    @SerializedName("memberAccount")
    private String memberAccount;

    @SerializedName("memberId")
    private String memberId;

    @SerializedName("memberName")
    private String memberName;

    @SerializedName("status")
    private String status;

    /**
     * ticketNo is a primitive int, so a missing or null value reads as 0 and cannot be
     * distinguished from a real ticket 0.
     */
    @SerializedName("ticketNo")
    private int ticketNo;

    public String getRid() {
        return rid;
    }

    public String getConfigId() {
        return configId;
    }

    public String getConfigName() {
        return configName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getDispenserId() {
        return dispenserId;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public String getMachineId() {
        return machineId;
    }

    public String getMemberAccount() {
        return memberAccount;
    }

    public String getMemberId() {
        return memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getStatus() {
        return status;
    }

    public int getTicketNo() {
        return ticketNo;
    }
}
