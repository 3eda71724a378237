/* Stand-in for AltBeacon's RangeNotifier (AltBeacon is not served here). */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {

    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
