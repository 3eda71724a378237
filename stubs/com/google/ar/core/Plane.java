/* Stand-in for ARCore's Plane (ARCore is not served here); without ARCore no plane is found. */
package com.google.ar.core;

public class Plane {
}
