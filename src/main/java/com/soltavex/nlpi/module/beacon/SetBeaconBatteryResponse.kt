/*
 * Holds the Gson-mapped result and error_message fields of a reply.
 */
package com.soltavex.nlpi.module.beacon

import com.google.gson.annotations.SerializedName

data class SetBeaconBatteryResponse(
    @SerializedName("result")
    val result: String,

    @SerializedName("error_message")
    val errorMsg: String
) {
    /**
     * check the received data is success or not
     *
     * @return - return true if the data is success
     */
    fun isSuccess(): Boolean {
        // Only the exact lowercase string true counts as success.
        return result == "true"
    }
}
