/*
 * Zoom range and text color filled by Gson; the level bounds arrive as strings and become Int only
 * on request.
 */
package com.soltavex.nlpi.module.navi

import com.google.gson.annotations.SerializedName

data class ZoomLevel(
    @SerializedName("ap_text_color") val textColor: String,
    @SerializedName("ap_min_level") val minLevel: String,
    @SerializedName("ap_max_level") val maxLevel: String
) {
    /**
     * toInt throws NumberFormatException when the text is not a whole number.
     */
    fun getMinLevelInt(): Int = minLevel.toInt()
    fun getMaxLevelInt(): Int = maxLevel.toInt()
}
