/*
 * Shows a front-camera AR scene that places one of two owl models on a shared anchor and lets the
 * user drag it, take a screenshot into DCIM/nlpi, or open an image viewer. onCreate registers the
 * fragment attach listener before adding the fragment, so the fragment callback stores the
 * fragment and the view-created callback gets the scene view. onViewCreated then attaches the
 * anchor and builds a model, chosen by the flags read from ArCameraActivity. All view fields are
 * lateinit and are filled by findView, so the setup methods and the click listener only work after
 * onCreate has called it.
 */
package com.soltavex.nlpi

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import android.widget.ToggleButton

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope

import com.google.android.filament.utils.HDRLoader
import com.google.ar.core.AugmentedFace
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.Sceneform
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.rendering.Renderable
import com.google.ar.sceneform.ux.ArFrontFacingFragment
import com.gorisse.thomas.sceneform.environment
import com.gorisse.thomas.sceneform.environment.loadEnvironment
import com.soltavex.nlpi.module.Owl1Node
import com.soltavex.nlpi.module.Owl2Node

import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CompletableFuture

class ArFrontCameraActivity : AppCompatActivity(){
    private var arFragment: ArFrontFacingFragment? = null
    private lateinit var rescan: ImageView
    private lateinit var rescanVideo: ImageView

    private lateinit var target_hint: ImageView
    private lateinit var focus_hint1: ImageView
    private lateinit var focus_hint2: ImageView
    private lateinit var focus_hint3: ImageView
    private lateinit var focus_hint4: ImageView
    private lateinit var mask_bottom: FrameLayout
    private lateinit var mask_top: FrameLayout
    private lateinit var back: FrameLayout
    private lateinit var focus_fl: FrameLayout

    private lateinit var takePhoto: ImageView
    private lateinit var switch_cam: ImageView
    private lateinit var gallery: ImageView
    private lateinit var interactive: ImageView
    private lateinit var reset: ImageView

    private lateinit var model_one: ToggleButton
    private lateinit var model_two: ToggleButton
    private lateinit var move_3d_model: ToggleButton
    private lateinit var rotate_3d_model: ToggleButton

    /**
     * Screen size in pixels, read in onCreate; the drag handler divides touch movement by these to
     * scale it to scene units.
     */
    private var width = 0
    private var height = 0
    private var arSceneView: ArSceneView? = null
    //for Owl Detection
    private var owl1Node: Owl1Node?=null
    private var owl2Node: Owl2Node?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_front_camera)
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels
        height = dm.heightPixels
        // Registered before the transaction below so that onAttachFragment also sees the fragment
        // added in this same call.
        supportFragmentManager.addFragmentOnAttachListener { fragmentManager: FragmentManager, fragment: Fragment ->
            onAttachFragment(
                fragmentManager,
                fragment
            )
        }
        // A fragment restored inside super.onCreate was attached before the listener existed.
        supportFragmentManager.findFragmentById(R.id.arFragment)?.let { onAttachFragment(supportFragmentManager, it) }
        // A restored instance already has its fragment restored by the fragment manager, so it is
        // added only on a first launch, and only on devices Sceneform supports.
        if (savedInstanceState == null && Sceneform.isSupported(this)) {
            //To load the Front Camera Feature into Fragment
            supportFragmentManager
                .beginTransaction()
                .add(R.id.arFragment, ArFrontFacingFragment::class.java, null)
                .commit()
        }
        //To find all the views
        findView()
        setView()

        // Runs once the activity is resumed; if the scene view has not been created by then, the
        // safe call skips the environment assignment.
        lifecycleScope.launchWhenResumed {
            arSceneView?.environment = HDRLoader.loadEnvironment(
                this@ArFrontCameraActivity,
                Uri.parse("models/evening_meadow_2k.hdr").path.toString()
            )
            arFragment?.arSceneView?.renderer?.setSkybox(null)
        }
        //to hide the pattern and show the tool buttons
        hidePatternHint()
        showToolButtons()
        // Both node helpers get only a weak reference to the activity, so they do not keep it
        // alive after it is destroyed.
        owl1Node = Owl1Node(WeakReference(this))
        owl2Node = Owl2Node(WeakReference(this))
    }

    /**
     * Picks out the AR fragment by its container id, keeps it, and hooks its view-created callback
     * so that onViewCreated receives the scene view.
     */
    private fun onAttachFragment(fragmentManager: FragmentManager, fragment: Fragment) {
        if (fragment.id == R.id.arFragment) {
            arFragment = fragment as ArFrontFacingFragment
            arFragment!!.setOnViewCreatedListener { arSceneView: ArSceneView -> this.onViewCreated(arSceneView) }
        }
    }

    private fun onViewCreated(arSceneView: ArSceneView) {
        this.arSceneView = arSceneView
        // Render the camera stream first
        this.arSceneView!!.setCameraStreamRenderPriority(Renderable.RENDER_PRIORITY_FIRST)

        // Posted to the main looper, so it runs after the current callback returns. At most one
        // model is built: the first flag wins when both are set.
        Handler(Looper.getMainLooper()).post {
            anchorNode.setParent(arFragment?.arSceneView?.scene)
            if (ArCameraActivity.owl1Detected) {
                owl1Node?.createNode(anchorNode,arFragment!!)
            }else if (ArCameraActivity.owl2Detected) {
                owl2Node?.createNode(anchorNode,arFragment!!)
            }
        }

        // Custom face interaction, allows to drag a FaceNode
        var mLastTouchX = 0f
        // These locals are captured by the touch lambda, so they keep their values from one touch
        // event to the next.
        var mLastTouchY = 0f
        var mPosX = 0f
        var mPosY = 0f
        var mActivePointerId = 0
        var x = 0f
        var y = 0f
        // Peek listeners see every touch on the scene; events that hit no node are ignored, so
        // only a touched model can be dragged.
        arFragment?.arSceneView?.scene?.addOnPeekTouchListener { hitTestResult: HitTestResult, motionEvent: MotionEvent ->
            if (hitTestResult.node == null) return@addOnPeekTouchListener
            val action = motionEvent!!.actionMasked
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    try {
                        val pointerIndex = motionEvent.actionIndex
                        // Remember where we started
                        mLastTouchX = motionEvent.getX(pointerIndex)
                        mLastTouchY = motionEvent.getY(pointerIndex)
                        // The drag start point and the node's starting local position are saved
                        // here, and every later move is measured against them.
                        mActivePointerId = motionEvent.getPointerId(0)
                        mPosX = hitTestResult.node!!.localPosition!!.x
                        mPosY = hitTestResult.node!!.localPosition!!.y
                    } catch (e: NullPointerException) {
                        // the node has no position to drag from
                    }
                }
                MotionEvent.ACTION_POINTER_DOWN -> {}
                // After a lift or a cancel no pointer is active, so the next move only works once
                // a new ACTION_DOWN has set the pointer again.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    mLastTouchX = x
                    mLastTouchY = y
                    mActivePointerId = -1
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    val pointerIndex = motionEvent.actionIndex
                    val pointerId = motionEvent.getPointerId(pointerIndex)
                    if (pointerId == mActivePointerId) { //點到active pointer
                        // When the tracked finger lifts, tracking moves to the other finger and
                        // restarts from its current position.
                        mActivePointerId = if (pointerIndex == 0) 1 else 0
                        mLastTouchX = motionEvent.getX(mActivePointerId)
                        mLastTouchY = motionEvent.getY(mActivePointerId)
                        mActivePointerId = motionEvent.getPointerId(mActivePointerId)
                        hitTestResult.node?.localPosition?.let { mPosX = it.x; mPosY = it.y }
                    }
                }
                MotionEvent.ACTION_MOVE -> try {
                    val pointerIndex = motionEvent.findPointerIndex(mActivePointerId)
                    // MotionEvent reports input details from the touch screen
                    // and other input controls. In this case, you are only
                    // interested in events where the touch position changed.
                    x = motionEvent.getX(pointerIndex)
                    y = motionEvent.getY(pointerIndex)
                    // The offset is the total distance from the touch-down point, not the step
                    // since the last event, so the node sits at the start position minus the
                    // scaled drag. Example: width 1080 and a 360 px drag to the right give
                    // 360/1080*0.3 = 0.1, so local x becomes mPosX - 0.1. Depth is always set to
                    // 0.
                    val dx = (x - mLastTouchX) / width * .3f
                    val dy = (y - mLastTouchY) / height * .3f
                    // Signal a UI update to redraw the view
                    hitTestResult.node?.localPosition =
                        Vector3(mPosX - dx, mPosY - dy, 0F)
                } catch (e: IllegalArgumentException) {
                    // the active pointer is no longer part of the event
                }
            }
        }

        arFragment!!.setOnAugmentedFaceUpdateListener { face: AugmentedFace -> }
    }
    private val futures: MutableList<CompletableFuture<Void>> = ArrayList()
    /**
     * Any future still running when the activity is destroyed is cancelled with interruption
     * allowed.
     */
    override fun onDestroy() {
        super.onDestroy()
        futures.forEach { future -> if (!future.isDone) future.cancel(true) }
    }
    private fun findView() {
        back = findViewById(R.id.back)
        //To find detection imageview
        target_hint = findViewById(R.id.target_img)
        mask_top = findViewById(R.id.activity_simple_ar_mask_top)
        mask_bottom = findViewById(R.id.activity_simple_ar_mask_bottom)
        focus_fl = findViewById(R.id.focus_fl)
        focus_hint1 = findViewById(R.id.focus_img1)
        focus_hint2 = findViewById(R.id.focus_img2)
        focus_hint3 = findViewById(R.id.focus_img3)
        focus_hint4 = findViewById(R.id.focus_img4)
        move_3d_model = findViewById(R.id.move_3d_model)
        rotate_3d_model = findViewById(R.id.rotate_3d_model)
        interactive = findViewById(R.id.interactive_3d_model)
        reset = findViewById(R.id.reset_3d_model)
        rescan = findViewById(R.id.rescan)
        rescanVideo = findViewById(R.id.rescan_video)
        takePhoto = findViewById(R.id.take_photo)
        switch_cam = findViewById(R.id.switch_cam)
        gallery = findViewById(R.id.gallery)
        model_one = findViewById(R.id.model_one_btn)
        model_two = findViewById(R.id.model_two_btn)
    }

    private fun setView() {
        // Back simply finishes this activity.
        back.setOnClickListener { v: View? -> finish() }
    }

    //to hide the pattern
    private fun hidePatternHint() {
        // Alpha 0 hides the targeting and focus hints but keeps them in the layout; the two masks
        // are removed from layout with GONE.
        target_hint.alpha = 0f
        focus_hint1.alpha = 0f
        focus_hint2.alpha = 0f
        focus_hint3.alpha = 0f
        focus_hint4.alpha = 0f
        mask_top.visibility = View.GONE
        mask_bottom.visibility = View.GONE
    }

    /**
     * Wires the shared click listener and shows the capture, switch and gallery buttons. The two
     * model toggles are made invisible and given no click listener, so tapping them does nothing.
     */
    private fun showToolButtons() {

        interactive.setOnClickListener(mOnClickListener)
        rescan.setOnClickListener(mOnClickListener)
        takePhoto.setOnClickListener(mOnClickListener)
        switch_cam.setOnClickListener(mOnClickListener)
        gallery.setOnClickListener(mOnClickListener)

        takePhoto.alpha = 1f
        switch_cam.alpha = 1f
        gallery.alpha = 1f
        model_one.alpha = 0f
        model_two.alpha = 0f
        model_one.setOnClickListener(null)
        model_two.setOnClickListener(null)
    }

    /**
     * A single listener handles every tool button and branches on the id of the view that was
     * clicked.
     */
    private val mOnClickListener = View.OnClickListener { view ->
        if (view!!.id == takePhoto.id) {
            // The bitmap matches the scene view's current size, so the copy holds the whole
            // rendered frame, camera image and models together.
            val bitmap =
                Bitmap.createBitmap(
                    arFragment?.arSceneView!!.width, arFragment?.arSceneView!!.height, Bitmap.Config.ARGB_8888
                )
            // take the surfaceView and do the Pixel Copy of the given bitmap
            val screenshotThread = HandlerThread("screenshot").also { it.start() }
            PixelCopy.request(arFragment?.arSceneView!! as SurfaceView, bitmap, { result: Int ->
                if (result == PixelCopy.SUCCESS) {
                    saveScreenCaptureToExternalStorage(bitmap)
                } else {
                    Toast.makeText(this, "Screenshot failure: $result", Toast.LENGTH_SHORT)
                        .show()
                }
                screenshotThread.quitSafely()
            }, Handler(screenshotThread.looper))
        } else if (view.id == switch_cam.id) {
            // Switching camera just closes this screen and returns to whatever activity started
            // it.
            finish()
        } else if (view.id == gallery.id) {  //开启本地图库

            val intent: Intent
            intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.type = "image/*"
            // The intent asks for a viewer of any image type.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
            startActivity(intent)
        }
    }

    //to save the bitmap as a jpg
    private fun saveScreenCaptureToExternalStorage(bitmap: Bitmap?) {
        if (bitmap != null) {
            val saveFile = File(
                Environment.getExternalStorageDirectory()
                    .toString(), "screenCapture_" + System.currentTimeMillis() + ".jpg"
            )
            try {
                val picturesPath = File(
                    Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM
                    ).toString() + File.separator + "nlpi"
                )
                // Makes sure the folder exists for the direct file write used on older versions.
                picturesPath.mkdirs()

                val out: FileOutputStream
                // From Android Q on, the image is inserted through MediaStore with a relative path
                // under DCIM; earlier versions write the file straight into the folder made above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put(
                        MediaStore.Images.Media.DISPLAY_NAME,
                        "screenCapture_" + System.currentTimeMillis() + ".jpg"
                    )
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/nlpi")
                    val uri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )

                    out = contentResolver.openOutputStream(uri!!) as FileOutputStream
                } else {
                    out = FileOutputStream(
                        picturesPath.toString() + File.separator +
                            "screenCapture_" + System.currentTimeMillis() + ".jpg"
                    )
                }
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    out.flush()
                } finally {
                    out.close()
                }
                Toast.makeText(
                    applicationContext,
                    getString(R.string.save_picture),
                    Toast.LENGTH_LONG
                ).show()
            } catch (e: Exception) {
                // An error toast must be shown on the UI thread, so it is posted there; the
                // exception text is added to the end of the message.
                runOnUiThread {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.error_dialog_title_text_unknown) + e,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        }
    }
    //Get current AnchorNode that has been placed
    private val anchorNode: AnchorNode = AnchorNode()
}
