/*
 * Stand-in for Sceneform's ArFrontFacingFragment (Sceneform and ARCore are not served here).
 * Without ARCore no face is tracked, so the kept update listener is never called.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.core.AugmentedFace;

public class ArFrontFacingFragment extends ArFragment {

    public interface OnAugmentedFaceUpdateListener {
        void onAugmentedFaceTrackingUpdate(AugmentedFace augmentedFace);
    }

    private OnAugmentedFaceUpdateListener onAugmentedFaceUpdateListener;

    public void setOnAugmentedFaceUpdateListener(OnAugmentedFaceUpdateListener listener) {
        onAugmentedFaceUpdateListener = listener;
    }
}
