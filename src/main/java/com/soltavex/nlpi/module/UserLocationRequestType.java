/*
 * Which positioning source the user asked for; posted as the object of OmniEvent 34.
 */
package com.soltavex.nlpi.module;

public enum UserLocationRequestType {
    OUTDOOR_ONLY, INDOOR_ONLY
}
