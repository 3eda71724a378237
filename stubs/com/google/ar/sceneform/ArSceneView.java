/*
 * Stand-in for Sceneform's ArSceneView (Sceneform and ARCore are not served here): a plain surface
 * view with a scene tree and no camera stream; it tracks nothing and draws nothing.
 */
package com.google.ar.sceneform;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;
import com.google.ar.sceneform.rendering.Renderer;

public class ArSceneView extends SurfaceView {

    private final Scene scene = new Scene();
    private final Renderer renderer = new Renderer();
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private int cameraStreamRenderPriority;

    public ArSceneView(Context context) {
        super(context);
    }

    public Scene getScene() { return scene; }
    public Renderer getRenderer() { return renderer; }
    public PlaneRenderer getPlaneRenderer() { return planeRenderer; }
    public Session getSession() { return session; }
    public void setSession(Session session) { this.session = session; }

    public void setCameraStreamRenderPriority(int priority) {
        cameraStreamRenderPriority = priority;
    }

    /** There is no camera stream or render loop to resume. */
    public void resume() {
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouchEvent(event);
        return true;
    }
}
