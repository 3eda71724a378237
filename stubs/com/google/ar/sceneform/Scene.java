/*
 * Stand-in for Sceneform's Scene (Sceneform is not served here): the root of the node tree. Every
 * touch on the scene view goes to the peek listeners, with a result that hits nothing.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    void dispatchTouchEvent(MotionEvent event) {
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(new HitTestResult(), event);
        }
    }
}
