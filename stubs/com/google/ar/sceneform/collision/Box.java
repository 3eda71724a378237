/* Stand-in for Sceneform's Box collision shape (Sceneform is not served here). */
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box {

    private final Vector3 size;

    public Box(Vector3 size) {
        this.size = size;
    }
}
