/*
 * Stand-in for Sceneform's ArFragment (Sceneform and ARCore are not served here). Without ARCore no
 * image is tracked, so the kept update listener is never called.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.core.AugmentedImage;

public class ArFragment extends BaseArFragment {

    public interface OnAugmentedImageUpdateListener {
        void onAugmentedImageTrackingUpdate(AugmentedImage augmentedImage);
    }

    private OnAugmentedImageUpdateListener onAugmentedImageUpdateListener;

    public void setOnAugmentedImageUpdateListener(OnAugmentedImageUpdateListener listener) {
        onAugmentedImageUpdateListener = listener;
    }
}
