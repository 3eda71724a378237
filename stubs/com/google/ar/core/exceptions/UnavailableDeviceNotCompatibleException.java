/* Stand-in for ARCore's UnavailableDeviceNotCompatibleException (ARCore is not served here). */
package com.google.ar.core.exceptions;

public class UnavailableDeviceNotCompatibleException extends Exception {
}
