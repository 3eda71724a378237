/*
 * Stand-in for the THLight USBeacon library's BatteryPowerData (the library is not served here):
 * a battery report read from an iBeacon-layout frame in a BLE scan record. The frame's UUID names
 * the battery beacon and its minor field carries the battery power.
 */
package com.THLight.USBeacon.App.Lib;

import java.nio.ByteBuffer;
import java.util.UUID;

public class BatteryPowerData {

    public String BatteryUuid;
    public int batteryPower;

    /** Returns null when the record holds no such frame. */
    public static BatteryPowerData generateBatteryBeacon(byte[] scanRecord) {
        int p = iBeaconData.frameStart(scanRecord);
        if (p < 0) {
            return null;
        }
        ByteBuffer uuid = ByteBuffer.wrap(scanRecord, p, 16);
        BatteryPowerData data = new BatteryPowerData();
        data.BatteryUuid = new UUID(uuid.getLong(), uuid.getLong()).toString();
        data.batteryPower = ((scanRecord[p + 18] & 0xFF) << 8) | (scanRecord[p + 19] & 0xFF);
        return data;
    }
}
