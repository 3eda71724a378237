/*
 * Stand-in for the AR SDK's ArchitectView (the AR SDK is not served here): a plain FrameLayout with
 * no camera, no AR world and no JavaScript engine. load checks that the experience asset can be
 * read; scripts are kept in the order they were called (no world runs them); locations and
 * lifecycle calls have nothing to act on; captureScreen hands back what the view shows.
 */
package com.evvivo.architect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evvivo.common.permission.PermissionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ArchitectView extends FrameLayout {

    public interface CaptureScreenCallback {
        int CAPTURE_MODE_CAM_AND_WEBVIEW = 1;

        void onScreenCaptured(Bitmap screenCapture);
    }

    private static final PermissionManager permissionManager = new PermissionManager();

    private final List<ArchitectJavaScriptInterfaceListener> javaScriptInterfaceListeners = new ArrayList<>();
    private ArchitectStartupConfiguration configuration;
    private final List<String> calledScripts = new ArrayList<>();

    public ArchitectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static PermissionManager getPermissionManager() {
        return permissionManager;
    }

    public void onCreate(ArchitectStartupConfiguration configuration) {
        this.configuration = configuration;
    }

    public void onPostCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void clearCache() {
    }

    /** Loads an experience from the app's assets; throws when it cannot be read. */
    public void load(String path) throws IOException {
        getContext().getAssets().open(path).close();
    }

    public void addArchitectJavaScriptInterfaceListener(ArchitectJavaScriptInterfaceListener listener) {
        javaScriptInterfaceListeners.add(listener);
    }

    public void callJavascript(String script) {
        calledScripts.add(script);
    }

    /** The scripts handed to the world so far, oldest first. */
    public List<String> getCalledScripts() {
        return calledScripts;
    }

    public void setLocation(double latitude, double longitude, double accuracy) {
    }

    public void setLocation(double latitude, double longitude, double altitude, float accuracy) {
    }

    public void captureScreen(int captureMode, CaptureScreenCallback callback) {
        Bitmap screenCapture = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(screenCapture));
        callback.onScreenCaptured(screenCapture);
    }
}
