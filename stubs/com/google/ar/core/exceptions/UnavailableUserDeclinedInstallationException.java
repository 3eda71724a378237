/* Stand-in for ARCore's UnavailableUserDeclinedInstallationException (ARCore is not served here). */
package com.google.ar.core.exceptions;

public class UnavailableUserDeclinedInstallationException extends Exception {
}
