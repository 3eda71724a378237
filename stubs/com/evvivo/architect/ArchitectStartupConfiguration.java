/*
 * Stand-in for the AR SDK's startup configuration (the AR SDK is not served here): it holds the
 * settings it is given. The stand-in view runs no AR, so the licence key unlocks nothing.
 */
package com.evvivo.architect;

public class ArchitectStartupConfiguration {

    private String licenseKey;
    private String cameraPosition;
    private String cameraResolution;
    private String cameraFocusMode;
    private boolean camera2Enabled;
    private int features;

    public void setLicenseKey(String licenseKey) { this.licenseKey = licenseKey; }
    public void setCameraPosition(String cameraPosition) { this.cameraPosition = cameraPosition; }
    public void setCameraResolution(String cameraResolution) { this.cameraResolution = cameraResolution; }
    public void setCameraFocusMode(String cameraFocusMode) { this.cameraFocusMode = cameraFocusMode; }
    public void setCamera2Enabled(boolean camera2Enabled) { this.camera2Enabled = camera2Enabled; }
    public void setFeatures(int features) { this.features = features; }
}
