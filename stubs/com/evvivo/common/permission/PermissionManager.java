/*
 * Stand-in for the AR SDK's PermissionManager (the AR SDK is not served here). It checks the
 * permissions with Android's permission API, asks for the missing ones (after the caller's
 * rationale when Android advises one) through the activity's result registry, which calls
 * ActivityCompat.requestPermissions and routes the answer back, and answers the callback.
 */
package com.evvivo.common.permission;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionManager {

    public interface PermissionManagerCallback {
        void permissionsGranted(int requestCode);

        void permissionsDenied(String[] deniedPermissions);

        void showPermissionRationale(int requestCode, String[] permissions);
    }

    private final Map<Integer, FragmentActivity> activities = new HashMap<>();
    private final Map<Integer, PermissionManagerCallback> callbacks = new HashMap<>();

    public void checkPermissions(FragmentActivity activity, String[] permissions, int requestCode, PermissionManagerCallback callback) {
        List<String> missing = new ArrayList<>();
        boolean rationale = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                rationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            callback.permissionsGranted(requestCode);
            return;
        }
        activities.put(requestCode, activity);
        callbacks.put(requestCode, callback);
        if (rationale) {
            callback.showPermissionRationale(requestCode, missing.toArray(new String[0]));
        } else {
            positiveRationaleResult(requestCode, missing.toArray(new String[0]));
        }
    }

    /** Asks for the permissions of the pending check with this request code. */
    public void positiveRationaleResult(int requestCode, String[] permissions) {
        FragmentActivity activity = activities.remove(requestCode);
        PermissionManagerCallback callback = callbacks.remove(requestCode);
        List<ActivityResultLauncher<String[]>> launcher = new ArrayList<>();
        launcher.add(activity.getActivityResultRegistry().register("PermissionManager#" + requestCode,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher.get(0).unregister();
                    List<String> denied = new ArrayList<>();
                    for (String permission : permissions) {
                        if (!Boolean.TRUE.equals(result.get(permission))) {
                            denied.add(permission);
                        }
                    }
                    if (denied.isEmpty()) {
                        callback.permissionsGranted(requestCode);
                    } else {
                        callback.permissionsDenied(denied.toArray(new String[0]));
                    }
                }));
        launcher.get(0).launch(permissions);
    }
}
