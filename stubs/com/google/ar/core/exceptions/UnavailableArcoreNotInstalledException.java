/* Stand-in for ARCore's UnavailableArcoreNotInstalledException (ARCore is not served here). */
package com.google.ar.core.exceptions;

public class UnavailableArcoreNotInstalledException extends Exception {
}
