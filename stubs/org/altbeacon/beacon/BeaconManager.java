/*
 * Stand-in for AltBeacon's BeaconManager (AltBeacon is not served here). There is no radio: bind
 * calls the consumer back once posted to the main thread, the manager keeps the parsers, notifiers
 * and regions it is given, and deliverBeacons hands it the beacons one scan cycle saw.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconManager {

    private static BeaconManager instance;

    private final List<BeaconParser> beaconParsers = new ArrayList<>();
    private final List<BeaconConsumer> consumers = new ArrayList<>();
    private final List<MonitorNotifier> monitorNotifiers = new ArrayList<>();
    private final List<RangeNotifier> rangeNotifiers = new ArrayList<>();
    private final Map<String, Region> monitoredRegions = new LinkedHashMap<>();
    private final Map<String, Region> rangedRegions = new LinkedHashMap<>();
    private final Set<String> regionsInside = new HashSet<>();

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return beaconParsers;
    }

    public void bind(BeaconConsumer consumer) {
        consumers.add(consumer);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (consumers.contains(consumer)) {
                consumer.onBeaconServiceConnect();
            }
        });
    }

    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public void addMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.add(notifier);
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    public void removeAllRangeNotifiers() {
        rangeNotifiers.clear();
    }

    public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.put(region.uniqueId, region);
    }

    public void startRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.put(region.uniqueId, region);
    }

    /**
     * One scan cycle: monitored regions that the beacons enter or leave are reported to the monitor
     * notifiers, then each ranged region's matching beacons go to the range notifiers.
     */
    public void deliverBeacons(Collection<Beacon> beacons) {
        for (Region region : new ArrayList<>(monitoredRegions.values())) {
            boolean inside = false;
            for (Beacon beacon : beacons) {
                inside |= region.matches(beacon);
            }
            if (inside ? !regionsInside.add(region.uniqueId) : !regionsInside.remove(region.uniqueId)) {
                continue;
            }
            for (MonitorNotifier notifier : new ArrayList<>(monitorNotifiers)) {
                if (inside) {
                    notifier.didEnterRegion(region);
                } else {
                    notifier.didExitRegion(region);
                }
                notifier.didDetermineStateForRegion(inside ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
            }
        }
        for (Region region : new ArrayList<>(rangedRegions.values())) {
            List<Beacon> inRegion = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matches(beacon)) {
                    inRegion.add(beacon);
                }
            }
            for (RangeNotifier notifier : new ArrayList<>(rangeNotifiers)) {
                notifier.didRangeBeaconsInRegion(inRegion, region);
            }
        }
    }
}
