/*
 * Holds the result of a login reply parsed by Gson: a license status plus an appToken and a
 * refreshToken, all Strings. There are no setters, so these values are only read after parsing.
 */
package com.soltavex.nlpi.module.hylib;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 數位館-登入
 * */
public class HylibLoginData implements Serializable {

    @SerializedName("licenseStatus")
    private String licenseStatus;
    @SerializedName("appToken")
    private String appToken;
    @SerializedName("refreshToken")
    private String refreshToken;

    /**
     * 授權狀態
     */
    public String getLicenseStatus() {
        return licenseStatus;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

}
