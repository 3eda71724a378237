/*
 * Runtime permissions an AR experience needs: the camera always, and the fine location for
 * geo-based experiences.
 */
package com.soltavex.nlpi.module.ar.util;

import android.Manifest;

public class PermissionUtil {

    public static String[] getPermissionsForArFeatures(int features) {
        if ((features & SampleData.FEATURE_GEO) != 0) {
            return new String[]{Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.CAMERA};
    }
}
