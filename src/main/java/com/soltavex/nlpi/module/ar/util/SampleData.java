/*
 * One AR experience from assets/samples/samples.json: the page under samples/ that the AR view
 * loads, the activity that shows it, the AR features it needs (FEATURE_* bits) and its camera
 * settings.
 */
package com.soltavex.nlpi.module.ar.util;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills the fields from samples.json; SerializedName maps the snake_case keys onto these
 * names.
 */
public class SampleData implements Serializable {
    /**
     * Bit flags that can be combined in ar_features: 3 means geo plus image tracking, and
     * PermissionUtil tests the FEATURE_GEO bit.
     */
    public static final int FEATURE_GEO = 1;
    public static final int FEATURE_IMAGE_TRACKING = 2;

    private String name;
    private String path;
    @SerializedName("activity")
    private String activityClass;
    @SerializedName("ar_features")
    private int arFeatures;
    @SerializedName("camera_position")
    private String cameraPosition;
    @SerializedName("camera_resolution")
    private String cameraResolution;
    @SerializedName("camera_focus_mode")
    private String cameraFocusMode;
    @SerializedName("camera2_enabled")
    private boolean camera2Enabled;

    public String getPath() {
        return path;
    }

    /**
     * Resolves the fully qualified name on each call. An unknown name becomes an unchecked
     * IllegalStateException that names the sample.
     */
    public Class<?> getActivityClass() {
        try {
            return Class.forName(activityClass);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No activity " + activityClass + " for sample " + name, e);
        }
    }

    public int getArFeatures() {
        return arFeatures;
    }

    public String getCameraPosition() {
        return cameraPosition;
    }

    public String getCameraResolution() {
        return cameraResolution;
    }

    public String getCameraFocusMode() {
        return cameraFocusMode;
    }

    public boolean isCamera2Enabled() {
        return camera2Enabled;
    }
}
