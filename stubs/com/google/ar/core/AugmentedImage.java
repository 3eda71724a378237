/*
 * Stand-in for ARCore's AugmentedImage (ARCore is not served here). Without ARCore nothing is
 * tracked, so none is ever made; it carries what it is built with.
 */
package com.google.ar.core;

public class AugmentedImage {

    public enum TrackingMethod { NOT_TRACKING, FULL_TRACKING, LAST_KNOWN_POSE }

    private final String name;
    private final TrackingState trackingState;
    private final TrackingMethod trackingMethod;

    AugmentedImage(String name, TrackingState trackingState, TrackingMethod trackingMethod) {
        this.name = name;
        this.trackingState = trackingState;
        this.trackingMethod = trackingMethod;
    }

    public String getName() { return name; }
    public TrackingState getTrackingState() { return trackingState; }
    public TrackingMethod getTrackingMethod() { return trackingMethod; }
}
