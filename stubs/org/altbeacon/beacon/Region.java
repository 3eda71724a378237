/*
 * Stand-in for AltBeacon's Region (AltBeacon is not served here): a named set of beacons; a null
 * identifier matches any value.
 */
package org.altbeacon.beacon;

public class Region {

    final String uniqueId;
    private final String id1;
    private final String id2;
    private final String id3;

    public Region(String uniqueId, String id1, String id2, String id3) {
        this.uniqueId = uniqueId;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
    }

    boolean matches(Beacon beacon) {
        return (id1 == null || id1.equalsIgnoreCase(beacon.getId1()))
                && (id2 == null || id2.equals(beacon.getId2()))
                && (id3 == null || id3.equals(beacon.getId3()));
    }
}
