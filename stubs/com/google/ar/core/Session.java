/*
 * Stand-in for ARCore's Session (ARCore is not served here). This device has no ARCore, so no
 * session can be made; the members below are those the app calls on one.
 */
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;

public class Session {

    private Config config;

    public Session(Context context) throws UnavailableDeviceNotCompatibleException {
        throw new UnavailableDeviceNotCompatibleException();
    }

    public void configure(Config config) {
        this.config = config;
    }

    public boolean isDepthModeSupported(Config.DepthMode mode) {
        return mode == Config.DepthMode.DISABLED;
    }

    public void resume() {
    }

    public void pause() {
    }
}
