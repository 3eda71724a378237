/*
 * One floor of a building: number, name, floor plan id, map centre and its POIs. The map-text POIs
 * (type "map_text" or a "Z..." type) are drawn as text images, see getZPois.
 */
package com.soltavex.nlpi.module.navi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class BuildingFloor implements Serializable {
    private String number;
    private String name;
    @SerializedName("floor_plan_id")
    private String floorPlanId;
    @SerializedName("lat")
    private double latitude;
    @SerializedName("lng")
    private double longitude;
    private POI[] pois;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public POI[] getPois() {
        return pois;
    }

    public ArrayList<POI> getZPois() {
        ArrayList<POI> zPois = new ArrayList<>();
        if (pois != null) {
            for (POI poi : pois) {
                if (poi.getType() != null && (poi.getType().contains("Z") || poi.getType().equals("map_text"))) {
                    zPois.add(poi);
                }
            }
        }
        return zPois;
    }
}
