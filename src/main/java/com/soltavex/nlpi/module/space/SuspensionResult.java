/*
 * Holds one suspension record parsed from JSON by Gson, with the same keys and field types as
 * DispenserResult, so one JSON shape serves both classes. There are no setters, so every value is
 * fixed once parsed.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SuspensionResult implements Serializable {
    @SerializedName("rid")
    private String rid;

    @SerializedName("configId")
    private String configId;

    @SerializedName("configName")
    private String configName;

    /**
     * createDate and lastModifyDate are kept as unparsed strings, so sorting or comparing them
     * means parsing them first.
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

    /**
     * status is a raw string, and this class places no limits on its values.
     */
    @SerializedName("status")
    private String status;

    /**
     * ticketNo is an int, so it reads 0 when the key is missing or null, which looks the same as a
     * real ticket 0.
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
