/*
 * Holds six UserFeelingData entries, each bound by Gson to a non-ASCII key, and is reached through
 * UserStatusResult's user_feeling field.
 */
package com.soltavex.nlpi.module.treasure;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserFeelingInfo implements Serializable {

    /**
     * Keys must match the server's text exactly. A feeling the reply omits leaves its field null
     * rather than producing an entry with zero counts.
     */
    @SerializedName("快樂")
    private UserFeelingData happy;
    @SerializedName("可怕")
    private UserFeelingData scary;
    @SerializedName("驚奇")
    private UserFeelingData surprised;
    @SerializedName("討厭")
    private UserFeelingData sick;
    @SerializedName("生氣")
    private UserFeelingData angry;
    @SerializedName("悲傷")
    private UserFeelingData sad;

    public UserFeelingData getHappy() {
        return happy;
    }

    public UserFeelingData getScary() {
        return scary;
    }

    public UserFeelingData getSurprised() {
        return surprised;
    }

    public UserFeelingData getSick() {
        return sick;
    }

    public UserFeelingData getAngry() {
        return angry;
    }

    public UserFeelingData getSad() {
        return sad;
    }
}
