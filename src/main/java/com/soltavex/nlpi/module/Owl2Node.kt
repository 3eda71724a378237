/*
 * Loads a second owl glTF model from the app's assets when constructed, and places it in an AR
 * scene on request. The load is asynchronous, and the completion callback fills in model later.
 * createNode takes whatever model holds at call time, so calling it before loading ends attaches
 * no model. Unlike the first owl, the movable child is not selected on creation, and its hit box
 * is larger.
 */
package com.soltavex.nlpi.module

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri

import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.collision.Box
import com.google.ar.sceneform.math.Quaternion
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.TransformableNode

import java.lang.ref.WeakReference

class Owl2Node(private val weakActivity: WeakReference<Activity?>) {

    private var model: Renderable? = null

    init {
        loadModel()
    }

    @SuppressLint("CheckResult")
    private fun loadModel() {
        ModelRenderable.builder()
            .setSource(weakActivity.get(), Uri.parse("models/owl2.glb"))
            .setIsFilamentGltf(true)
            .build()
            .thenAccept { renderable ->
                renderable?.isShadowCaster = false
                renderable?.isShadowReceiver = false
                model = renderable
            }
            .exceptionally {
                // A failed load is swallowed here, and model stays null.
                null
            }
    }

    fun removeNode() = Node()

    @SuppressLint("CheckResult")
    fun createNode(anchorNode: AnchorNode, arFragment: ArFragment): Node {

        val owl2 = Node().apply {
            setParent(anchorNode)
            localPosition = Vector3(0f, 0f, -0.3f)
        }
        val trans = TransformableNode(arFragment.transformationSystem).apply {
            setParent(owl2)
            localScale = Vector3(1f, 1f, 1f)
            localPosition = Vector3(0f, 0f, 0f)
            localRotation = Quaternion.axisAngle(Vector3(0f, 1f, 0f), 0f)
            // A cube 0.4 m on each side, centred on the node, is used to hit-test taps and
            // gestures.
            collisionShape = Box(Vector3(.4f, .4f, .4f))
        }
        val instance = trans.setRenderable(model)
        instance?.setShadowCaster(false)
        instance?.setShadowReceiver(false)

        instance?.animate(true)?.start()

        // Returning the parent means that detaching it from the anchor also removes the model
        // child.
        return owl2
    }
}
