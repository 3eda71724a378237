/*
 * Parking spot floor label and number, where -1 marks an unset number.
 */
package com.soltavex.nlpi.module.car_finding

import java.io.Serializable

data class ParkingSpaceInfo(
    var floorLevel: String, var number: Int = -1
) : Serializable {

    // Turns a basement prefix such as "B1" into a signed level such as "-1"
    fun getIntFloorLevel(): String {
        // Every "B" in the label is replaced, not only a leading one.
        return floorLevel.replace("B", "-")
    }
}
