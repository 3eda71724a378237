/* Stand-in for ARCore's UnavailableApkTooOldException (ARCore is not served here). */
package com.google.ar.core.exceptions;

public class UnavailableApkTooOldException extends Exception {
}
