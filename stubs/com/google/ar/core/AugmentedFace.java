/* Stand-in for ARCore's AugmentedFace (ARCore is not served here); without ARCore no face is tracked. */
package com.google.ar.core;

public class AugmentedFace {
}
