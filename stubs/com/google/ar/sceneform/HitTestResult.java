/*
 * Stand-in for Sceneform's HitTestResult (Sceneform is not served here). Nothing is rendered, so a
 * touch hits no node.
 */
package com.google.ar.sceneform;

public class HitTestResult {

    public Node getNode() {
        return null;
    }
}
