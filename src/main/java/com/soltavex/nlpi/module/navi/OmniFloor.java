/*
 * The floor shown on a map: its level (floor number) and floor plan id.
 */
package com.soltavex.nlpi.module.navi;

import java.io.Serializable;

public class OmniFloor implements Serializable {
    private final String floorLevel;
    private final String floorPlanId;

    public OmniFloor(String floorLevel, String floorPlanId) {
        this.floorLevel = floorLevel;
        this.floorPlanId = floorPlanId;
    }

    public String getFloorLevel() {
        return floorLevel;
    }

    public String getFloorPlanId() {
        return floorPlanId;
    }
}
