/*
 * Stand-in for Sceneform's support check (Sceneform is not served here). It asks the device what
 * the real renderer needs: Android 7.0 and OpenGL ES 3.0.
 */
package com.google.ar.sceneform;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

public class Sceneform {

    public static boolean isSupported(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x30000;
    }
}
