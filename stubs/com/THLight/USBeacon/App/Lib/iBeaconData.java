/*
 * Stand-in for the THLight USBeacon library's iBeaconData (the library is not served here): the
 * major, minor and one-metre RSSI read from an iBeacon frame in a BLE scan record (manufacturer
 * data of type 0xFF with the 0x02 0x15 iBeacon prefix, then a 16-byte UUID, major, minor and the
 * signed measured power).
 */
package com.THLight.USBeacon.App.Lib;

public class iBeaconData {

    public int major;
    public int minor;
    public double oneMeterRssi;

    /** Returns null when the record holds no iBeacon frame. */
    public static iBeaconData generateiBeacon(byte[] scanRecord) {
        int p = frameStart(scanRecord);
        if (p < 0) {
            return null;
        }
        iBeaconData data = new iBeaconData();
        data.major = ((scanRecord[p + 16] & 0xFF) << 8) | (scanRecord[p + 17] & 0xFF);
        data.minor = ((scanRecord[p + 18] & 0xFF) << 8) | (scanRecord[p + 19] & 0xFF);
        data.oneMeterRssi = scanRecord[p + 20];
        return data;
    }

    /** Index of the frame's UUID in the record, or -1 when there is no iBeacon frame. */
    static int frameStart(byte[] scanRecord) {
        for (int i = 0; i + 26 <= scanRecord.length; i++) {
            if (scanRecord[i] == (byte) 0xFF && scanRecord[i + 3] == 0x02 && scanRecord[i + 4] == 0x15) {
                return i + 5;
            }
        }
        return -1;
    }
}
