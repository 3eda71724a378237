/*
 * Stand-in for ARCore's HitResult (ARCore is not served here). Without ARCore no hit is ever
 * reported, so none is made; there is no session to hold an anchor.
 */
package com.google.ar.core;

public class HitResult {

    HitResult() {
    }

    public void createAnchor() {
    }
}
