/* Stand-in for Sceneform's scene Camera node (Sceneform is not served here). */
package com.google.ar.sceneform;

public class Camera extends Node {
}
