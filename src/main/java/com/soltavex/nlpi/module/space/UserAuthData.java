/*
 * Holds the outcome of an authentication reply: a code, an int status, a success flag, an
 * authToken, the member's account and name, and a uuid.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserAuthData implements Serializable {
    @SerializedName("code")
    private String code;

    @SerializedName("status")
    private int status;

    @SerializedName("authToken")
    private String authToken;

    @SerializedName("memberAccount")
    private String memberAccount;

    @SerializedName("memberName")
    private String memberName;

    /**
     * success is a primitive boolean, so a missing key reads as false; status likewise falls back
     * to 0 when absent.
     */
    @SerializedName("success")
    private boolean success;

    @SerializedName("uuid")
    private String uuid;

    public String getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getMemberAccount() {
        return memberAccount;
    }

    public String getMemberName() {
        return memberName;
    }

    public boolean getSuccess() {
        return success;
    }

    public String getUuid() {
        return uuid;
    }
}
