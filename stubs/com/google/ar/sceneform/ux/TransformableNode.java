/* Stand-in for Sceneform's TransformableNode (Sceneform is not served here): a node the user can select. */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformableNode extends Node {

    private final TransformationSystem transformationSystem;

    public TransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    public void select() {
        transformationSystem.selectedNode = this;
    }
}
