/* Stand-in for the Sceneform environment property of a scene view (Sceneform is not served here):
 * the view keeps the environment it is given; no renderer lights anything with it. */
package com.gorisse.thomas.sceneform

import com.google.ar.sceneform.ArSceneView
import com.gorisse.thomas.sceneform.environment.Environment
import java.util.WeakHashMap

private val environments = WeakHashMap<ArSceneView, Environment?>()

var ArSceneView.environment: Environment?
    get() = environments[this]
    set(value) {
        environments[this] = value
    }
