/* Stand-in for AltBeacon's BeaconConsumer (AltBeacon is not served here). */
package org.altbeacon.beacon;

public interface BeaconConsumer {

    void onBeaconServiceConnect();
}
