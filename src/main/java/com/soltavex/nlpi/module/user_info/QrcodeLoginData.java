/*
 * Gson target for a QR code login reply: result ("true" when the code was accepted), the
 * error_message key, the success flag and the member's account, read into fields with no setters.
 */
package com.soltavex.nlpi.module.user_info;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QrcodeLoginData implements Serializable {
    @SerializedName("result")
    private String result;

    @SerializedName("error_message")
    private String errorMsg;

    @SerializedName("success")
    private boolean success;

    @SerializedName("memberAccount")
    private String memberAccount;

    public String getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
