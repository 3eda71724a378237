/* Stand-in for Sceneform's TransformationSystem (Sceneform is not served here): it knows the selected node. */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public class TransformationSystem {

    Node selectedNode;
}
