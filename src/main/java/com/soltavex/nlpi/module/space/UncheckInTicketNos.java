/*
 * Wraps one string read from the JSON key value; the field is null if that key is absent.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UncheckInTicketNos implements Serializable {
    @SerializedName("value")
    private String value;

    public String getValue() {
        return value;
    }
}
