/* Stand-in for ARCore's TrackingState (ARCore is not served here). */
package com.google.ar.core;

public enum TrackingState { TRACKING, PAUSED, STOPPED }
