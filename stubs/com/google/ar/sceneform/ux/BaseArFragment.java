/*
 * Stand-in for Sceneform's BaseArFragment (Sceneform and ARCore are not served here). Its view is a
 * plain ArSceneView. This device has no ARCore, so the fragment configures no session and reports
 * no planes or taps; the listeners it is given are kept.
 */
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.Config;
import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.core.Session;
import com.google.ar.sceneform.ArSceneView;

public abstract class BaseArFragment extends Fragment {

    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    public interface OnSessionConfigurationListener {
        void onSessionConfiguration(Session session, Config config);
    }

    public interface OnViewCreatedListener {
        void onViewCreated(ArSceneView arSceneView);
    }

    private final InstructionsController instructionsController = new InstructionsController();
    private final TransformationSystem transformationSystem = new TransformationSystem();
    private ArSceneView arSceneView;
    private OnTapArPlaneListener onTapArPlaneListener;
    private OnSessionConfigurationListener onSessionConfigurationListener;
    private OnViewCreatedListener onViewCreatedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(requireContext());
        return arSceneView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (onViewCreatedListener != null) {
            onViewCreatedListener.onViewCreated(arSceneView);
        }
    }

    public ArSceneView getArSceneView() { return arSceneView; }
    public InstructionsController getInstructionsController() { return instructionsController; }
    public TransformationSystem getTransformationSystem() { return transformationSystem; }

    /**
     * Kept but never called in this stub; in Sceneform it is called when a tap hits a detected
     * plane.
     */
    public void setOnTapArPlaneListener(OnTapArPlaneListener listener) {
        onTapArPlaneListener = listener;
    }

    /**
     * Kept but never called here, as no ARCore session is made; Sceneform calls it while the
     * fragment configures its session.
     */
    public void setOnSessionConfigurationListener(OnSessionConfigurationListener listener) {
        onSessionConfigurationListener = listener;
    }

    public void setOnViewCreatedListener(OnViewCreatedListener listener) {
        onViewCreatedListener = listener;
    }
}
