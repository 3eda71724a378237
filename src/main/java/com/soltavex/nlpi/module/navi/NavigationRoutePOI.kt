/*
 * One point of a navigation route: position (as text), floor number and building uid from the
 * server; the turn hint text and image are worked out locally when the route is drawn.
 */
package com.soltavex.nlpi.module.navi

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NavigationRoutePOI(
    @SerializedName("lat") val latitude: String,
    @SerializedName("lon") val longitude: String,
    @SerializedName("floor_number") val floorNumber: String,
    @SerializedName("buid") val bUID: String
) : Serializable {
    var turnHint: String? = null
    var turnImg: Int = 0

    val location: LatLng
        get() = LatLng(latitude.toDouble(), longitude.toDouble())
}
