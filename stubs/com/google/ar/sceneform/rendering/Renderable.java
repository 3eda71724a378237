/* Stand-in for Sceneform's Renderable (Sceneform is not served here): its shadow settings. */
package com.google.ar.sceneform.rendering;

public abstract class Renderable {

    public static final int RENDER_PRIORITY_FIRST = 0;

    private boolean shadowCaster = true;
    private boolean shadowReceiver = true;

    public boolean isShadowCaster() { return shadowCaster; }
    public void setShadowCaster(boolean caster) { shadowCaster = caster; }
    public boolean isShadowReceiver() { return shadowReceiver; }
    public void setShadowReceiver(boolean receiver) { shadowReceiver = receiver; }
}
