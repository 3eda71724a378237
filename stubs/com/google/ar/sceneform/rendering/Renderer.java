/* Stand-in for Sceneform's Renderer (Sceneform is not served here): it keeps the skybox; nothing is drawn. */
package com.google.ar.sceneform.rendering;

import com.google.android.filament.Skybox;

public class Renderer {

    private Skybox skybox;

    public void setSkybox(Skybox skybox) {
        this.skybox = skybox;
    }
}
