/*
 * Stand-in for Sceneform's Node (Sceneform is not served here): a place in the scene tree with a
 * local transform and a collision box. No renderer draws it.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;
import com.google.ar.sceneform.rendering.RenderableInstance;

public class Node extends NodeParent {

    NodeParent parent;
    private Vector3 localPosition = new Vector3(0f, 0f, 0f);
    private Vector3 localScale = new Vector3(1f, 1f, 1f);
    private Quaternion localRotation = Quaternion.axisAngle(new Vector3(0f, 1f, 0f), 0f);
    private Box collisionShape;

    public void setParent(NodeParent newParent) {
        if (parent != null) {
            parent.children.remove(this);
        }
        parent = newParent;
        if (newParent != null) {
            newParent.children.add(this);
        }
    }

    public Vector3 getLocalPosition() { return localPosition; }
    public void setLocalPosition(Vector3 position) { localPosition = position; }
    public Vector3 getLocalScale() { return localScale; }
    public void setLocalScale(Vector3 scale) { localScale = scale; }
    public Quaternion getLocalRotation() { return localRotation; }
    public void setLocalRotation(Quaternion rotation) { localRotation = rotation; }
    public Box getCollisionShape() { return collisionShape; }
    public void setCollisionShape(Box shape) { collisionShape = shape; }

    /** Returns the instance drawn for this node, or null when there is no renderable. */
    public RenderableInstance setRenderable(Renderable renderable) {
        return renderable == null ? null : new RenderableInstance(renderable);
    }
}
