/* Stand-in for Sceneform's AnchorNode (Sceneform is not served here); without ARCore it has no anchor. */
package com.google.ar.sceneform;

public class AnchorNode extends Node {
}
