/*
 * Stand-in for ARCore's session Config (ARCore is not served here): it holds the modes and the
 * augmented-image database it is given.
 */
package com.google.ar.core;

public class Config {

    public enum FocusMode { FIXED, AUTO }
    public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }
    public enum CloudAnchorMode { DISABLED, ENABLED }
    /**
     * Only DISABLED here; ARCore's LightEstimationMode also has AMBIENT_INTENSITY and
     * ENVIRONMENTAL_HDR.
     */
    public enum LightEstimationMode { DISABLED }
    public enum PlaneFindingMode { DISABLED }
    public enum DepthMode { DISABLED, AUTOMATIC }
    public enum InstantPlacementMode { DISABLED, LOCAL_Y_UP }

    private FocusMode focusMode = FocusMode.FIXED;
    private UpdateMode updateMode = UpdateMode.BLOCKING;
    private CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;
    /**
     * Starts DISABLED in this stub, while a new ARCore Config starts at AMBIENT_INTENSITY.
     */
    private LightEstimationMode lightEstimationMode = LightEstimationMode.DISABLED;
    /**
     * Starts DISABLED in this stub, unlike ARCore, where a new Config finds horizontal planes by
     * default.
     */
    private PlaneFindingMode planeFindingMode = PlaneFindingMode.DISABLED;
    private DepthMode depthMode = DepthMode.DISABLED;
    private InstantPlacementMode instantPlacementMode = InstantPlacementMode.DISABLED;
    private AugmentedImageDatabase augmentedImageDatabase;

    public Config(Session session) {
    }

    public FocusMode getFocusMode() { return focusMode; }
    public void setFocusMode(FocusMode mode) { focusMode = mode; }
    public UpdateMode getUpdateMode() { return updateMode; }
    public void setUpdateMode(UpdateMode mode) { updateMode = mode; }
    public CloudAnchorMode getCloudAnchorMode() { return cloudAnchorMode; }
    public void setCloudAnchorMode(CloudAnchorMode mode) { cloudAnchorMode = mode; }
    public LightEstimationMode getLightEstimationMode() { return lightEstimationMode; }
    public void setLightEstimationMode(LightEstimationMode mode) { lightEstimationMode = mode; }
    public PlaneFindingMode getPlaneFindingMode() { return planeFindingMode; }
    public void setPlaneFindingMode(PlaneFindingMode mode) { planeFindingMode = mode; }
    public DepthMode getDepthMode() { return depthMode; }
    public void setDepthMode(DepthMode mode) { depthMode = mode; }
    public InstantPlacementMode getInstantPlacementMode() { return instantPlacementMode; }
    public void setInstantPlacementMode(InstantPlacementMode mode) { instantPlacementMode = mode; }

    public void setAugmentedImageDatabase(AugmentedImageDatabase database) {
        augmentedImageDatabase = database;
    }
}
