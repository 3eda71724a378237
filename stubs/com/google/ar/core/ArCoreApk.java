/*
 * Stand-in for ARCore's ArCoreApk (ARCore is not served here). It answers as a device that cannot
 * run ARCore: an install request fails with UnavailableDeviceNotCompatibleException.
 */
package com.google.ar.core;

import android.app.Activity;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;

public class ArCoreApk {

    public enum InstallStatus { INSTALLED, INSTALL_REQUESTED }

    private static final ArCoreApk instance = new ArCoreApk();

    public static ArCoreApk getInstance() {
        return instance;
    }

    public InstallStatus requestInstall(Activity activity, boolean userRequestedInstall) throws UnavailableDeviceNotCompatibleException {
        throw new UnavailableDeviceNotCompatibleException();
    }
}
