/*
 * Stand-in for Sceneform's RenderableInstance (Sceneform is not served here): a renderable placed on
 * a node. It plays no animations, as no renderer loads any.
 */
package com.google.ar.sceneform.rendering;

import android.animation.Animator;
import android.animation.AnimatorSet;

public class RenderableInstance {

    private final Renderable renderable;

    public RenderableInstance(Renderable renderable) {
        this.renderable = renderable;
    }

    public void setShadowCaster(boolean caster) {
        renderable.setShadowCaster(caster);
    }

    public void setShadowReceiver(boolean receiver) {
        renderable.setShadowReceiver(receiver);
    }

    /** An animator over the model's animations; the stand-in model has none, so it ends at once. */
    public Animator animate(boolean repeat) {
        return new AnimatorSet();
    }
}
