/* Stand-in for ARCore's UnavailableSdkTooOldException (ARCore is not served here). */
package com.google.ar.core.exceptions;

public class UnavailableSdkTooOldException extends Exception {
}
