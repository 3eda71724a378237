/* Stand-in for Sceneform's NodeParent (Sceneform is not served here): what holds child nodes. */
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {

    final List<Node> children = new ArrayList<>();

    /** A copy, so callers may detach children while they walk it. */
    public List<Node> getChildren() {
        return new ArrayList<>(children);
    }

    public void addChild(Node child) {
        child.setParent(this);
    }

    public void removeChild(Node child) {
        if (child.parent == this) {
            child.setParent(null);
        }
    }
}
