/* Stand-in for Sceneform's PlaneRenderer (Sceneform is not served here); without ARCore no plane is found. */
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {

    private boolean shadowReceiver = true;

    public void setShadowReceiver(boolean receiver) {
        shadowReceiver = receiver;
    }
}
