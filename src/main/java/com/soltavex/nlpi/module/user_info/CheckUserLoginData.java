/*
 * One element of the check_login reply: the refreshed login token.
 */
package com.soltavex.nlpi.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckUserLoginData implements Serializable {
    @SerializedName("login_token")
    private String loginToken;

    public String getLoginToken() {
        return loginToken;
    }
}
