/*
 * Loads an owl glTF model from the app's assets when constructed, and places it in an AR scene on
 * request. The load is asynchronous, and the completion callback fills in model later. createNode
 * uses whatever model holds at call time, so a call made before loading ends attaches no model.
 * createNode builds a plain node under the anchor, plus a child the user can move that carries the
 * model.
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

class Owl1Node(private val weakActivity: WeakReference<Activity?>) {

    private var model: Renderable? = null

    init {
        loadModel()
    }

    @SuppressLint("CheckResult")
    private fun loadModel() {
        ModelRenderable.builder()
            .setSource(weakActivity.get(), Uri.parse("models/owl1.glb"))
            .setIsFilamentGltf(true)
            .build()
            .thenAccept { renderable ->
                renderable?.isShadowCaster = false
                renderable?.isShadowReceiver = false
                model = renderable
            }
            .exceptionally {
                // A failed load is absorbed here, which leaves model null.
                null
            }
    }

    @SuppressLint("CheckResult")
    fun createNode(anchorNode: AnchorNode, arFragment: ArFragment): Node {

        val owl1 = Node().apply {
            setParent(anchorNode)
            // The node sits 0.3 m along the anchor's negative z axis.
            localPosition = Vector3(0f, 0f, -0.3f)
        }
        val trans = TransformableNode(arFragment.transformationSystem).apply {
            setParent(owl1)

            localScale = Vector3(1f, 1f, 1f)
            localPosition = Vector3(0f, 0f, 0f)
            localRotation = Quaternion.axisAngle(Vector3(0f, 1f, 0f), 0f)
            // Makes this node the transformation system's selected node, so gestures act on it
            // right away.
            select()
            collisionShape = Box(Vector3(.3f, .3f, .3f))
        }
        val instance = trans.setRenderable(model)
        instance?.setShadowCaster(false)
        instance?.setShadowReceiver(false)

        instance?.animate(true)?.start()
        return owl1
    }
}
