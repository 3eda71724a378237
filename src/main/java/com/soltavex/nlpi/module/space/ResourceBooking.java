/*
 * Holds one bookable resource parsed from JSON: its category and location ids, name, priority,
 * status, type, capacity limits, roomNo and a nested array of CouncilBookings. There are no
 * setters, so all fields are read-only after parsing.
 */
package com.soltavex.nlpi.module.space;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceBooking implements Serializable {
    @SerializedName("rid")
    private String rid;

    @SerializedName("cateId")
    private String cateId;

    @SerializedName("locationId")
    private String locationId;

    @SerializedName("name")
    private String name;

    @SerializedName("priority")
    private int priority;

    @SerializedName("status")
    private String status;

    @SerializedName("type")
    private String type;

    /**
     * Gson fills each element through the CouncilBookings mapping. A missing key leaves the array
     * null, and the getter hands out this same array rather than a copy.
     */
    @SerializedName("councilBookings")
    private CouncilBookings[] councilBookings;

    /**
     * Both capacity limits are ints that default to 0 when absent, and nothing here checks that
     * the lower limit does not exceed the upper one.
     */
    @SerializedName("capacityLowerLimit")
    private int capacityLowerLimit;

    @SerializedName("capacityUpperLimit")
    private int capacityUpperLimit;

    @SerializedName("roomNo")
    private String roomNo;

    public String getRid() {
        return rid;
    }

    public String getCateId() {
        return cateId;
    }

    public String getLocationId() {
        return locationId;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public CouncilBookings[] getCouncilBookings() {
        return councilBookings;
    }

    public int getCapacityLowerLimit() {
        return capacityLowerLimit;
    }

    public int getCapacityUpperLimit() {
        return capacityUpperLimit;
    }

    public String getRoomNo() {
        return roomNo;
    }

}
