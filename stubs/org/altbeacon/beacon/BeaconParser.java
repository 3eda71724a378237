/* Stand-in for AltBeacon's BeaconParser (AltBeacon is not served here): it keeps its layout. */
package org.altbeacon.beacon;

public class BeaconParser {

    private String beaconLayout;

    public BeaconParser setBeaconLayout(String beaconLayout) {
        this.beaconLayout = beaconLayout;
        return this;
    }
}
