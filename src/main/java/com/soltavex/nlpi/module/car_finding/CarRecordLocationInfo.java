/*
 * Stores where a car was recorded: a building id, a floor level, and a latitude and longitude
 * pair. The setters are private, so values are set only through the nested Builder. The Builder
 * can call them because a nested class may reach its outer class's private members.
 */
package com.soltavex.nlpi.module.car_finding;

import java.io.Serializable;

public class CarRecordLocationInfo implements Serializable {

    private String buildingId;
    private String carFloorLevel;
    /**
     * Left at 0.0 when the Builder never sets it, as is carLng.
     */
    private double carLat;
    private double carLng;

    public String getBuildingId() {
        return buildingId;
    }

    private void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }

    public String getCarFloorLevel() {
        return carFloorLevel;
    }

    private void setCarFloorLevel(String carFloorLevel) {
        this.carFloorLevel = carFloorLevel;
    }

    public double getCarLat() {
        return carLat;
    }

    private void setCarLat(double carLat) {
        this.carLat = carLat;
    }

    public double getCarLng() {
        return carLng;
    }

    private void setCarLng(double carLng) {
        this.carLng = carLng;
    }

    public static class Builder {
        private CarRecordLocationInfo mInfo;

        public Builder() {
            mInfo = new CarRecordLocationInfo();
        }

        public Builder setBuildingId(String buildingId) {
            mInfo.setBuildingId(buildingId);
            return this;
        }

        public Builder setCarFloorLevel(String carFloorLevel) {
            mInfo.setCarFloorLevel(carFloorLevel);
            return this;
        }

        public Builder setCarLat(double carLat) {
            mInfo.setCarLat(carLat);
            return this;
        }

        public Builder setCarLng(double carLng) {
            mInfo.setCarLng(carLng);
            return this;
        }

        /**
         * Returns the same instance the Builder has been filling, not a copy. Setter calls made on
         * this Builder after build() therefore change the object already returned.
         */
        public CarRecordLocationInfo build() {
            return mInfo;
        }
    }

}
