/*
 * Runs an ARCore and Sceneform camera screen that waits for one of two registered reference
 * images, attaches that image's model to a shared anchor node, and swaps the scanning overlay for
 * tool buttons. onCreate adds the ArFragment, and an attach listener registers this activity for
 * the fragment's tap and session-configuration callbacks. onResume installs ARCore or creates the
 * Session, configures it once with the augmented-image database, and hooks a drag handler onto the
 * scene. Tracking updates go to onAugmentedImageTrackingUpdate, where the companion flags
 * owl1Detected and owl2Detected act as a latch: only the first recognized image places a model,
 * until the rescan button clears them. The other tool buttons take a PixelCopy screenshot and save
 * it through MediaStore or to a DCIM folder, open the gallery, or start the front-camera activity.
 */
package com.soltavex.nlpi

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.view.MotionEvent
import android.view.PixelCopy
import android.view.SurfaceView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import android.widget.ToggleButton
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentOnAttachListener
import androidx.lifecycle.lifecycleScope
import com.google.android.filament.utils.HDRLoader
import com.google.ar.core.ArCoreApk
import com.google.ar.core.AugmentedImage
import com.google.ar.core.AugmentedImageDatabase
import com.google.ar.core.Config
import com.google.ar.core.HitResult
import com.google.ar.core.Plane
import com.google.ar.core.Session
import com.google.ar.core.TrackingState
import com.google.ar.core.exceptions.CameraNotAvailableException
import com.google.ar.core.exceptions.UnavailableApkTooOldException
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.Camera
import com.google.ar.sceneform.Sceneform
import com.google.ar.sceneform.math.Vector3
import com.google.ar.sceneform.ux.ArFragment
import com.google.ar.sceneform.ux.BaseArFragment
import com.gorisse.thomas.sceneform.environment
import com.gorisse.thomas.sceneform.environment.loadEnvironment
import com.soltavex.nlpi.module.Owl1Node
import com.soltavex.nlpi.module.Owl2Node
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CompletableFuture

/**
 * Both fragment listener interfaces are implemented here, but they only take effect once the
 * attach listener in onCreate registers this instance on the ArFragment.
 */
class ArCameraActivity : AppCompatActivity(), BaseArFragment.OnTapArPlaneListener, BaseArFragment.OnSessionConfigurationListener {
    /**
     * Both helpers are built in onCreate with a weak reference to this activity. Each one's
     * createNode runs at most once per detection latch, from onAugmentedImageTrackingUpdate.
     */
    private var owl1Node: Owl1Node? = null
    private var owl2Node: Owl2Node? = null

    /**
     * These flags live in the companion object, so every instance in the process shares them.
     * onCreate and the rescan button set them back to false.
     */
    companion object {
        var owl1Detected = false
        var owl2Detected = false
    }


    private var rotate_3d_model: ToggleButton? = null
    private var move_3d_model: ToggleButton? = null
    private var interactive: ImageView? = null

    private var model_one: ToggleButton? = null
    private var model_two: ToggleButton? = null

    /** 关闭ar拍摄 */
    private var back: FrameLayout? = null

    /*用户扫码识别目标图片的提示*/
    private var target_hint: ImageView? = null
    private var mask_top: FrameLayout? = null
    private var mask_bottom: FrameLayout? = null
    private var focus_hint1: ImageView? = null
    private var focus_hint2: ImageView? = null
    private var focus_hint3: ImageView? = null
    private var focus_hint4: ImageView? = null
    private var focus_fl: FrameLayout? = null
    private var arHintLayout: ConstraintLayout? = null

    /*模块按钮几个工具按钮，他们的show/hide方法*/
    private var takePhoto: ImageView? = null
    private var rescan: ImageView? = null
    private var switch_cam: ImageView? = null
    private var gallery: ImageView? = null

    private var rescanVideo: ImageView? = null

    /**
     * onDestroy cancels, with interruption, every future in this list that has not completed.
     */
    private val futures: MutableList<CompletableFuture<Void?>> = ArrayList()

    /*定义关于锚点的变量*/
    private var anchorNode: AnchorNode = AnchorNode()

    private var icScan: ImageView? = null
    private var btnScan: ImageView? = null

    /*ar场景的资源定义*/
    private var database: AugmentedImageDatabase? = null
    private var arFragment: ArFragment? = null
    /**
     * The getter is evaluated on every access, so it is null until the fragment attaches and
     * always follows the fragment's current scene view.
     */
    private val arSceneView: ArSceneView?
        get() = arFragment?.arSceneView
    /**
     * The session is created only in onResume. Code past the creation block runs only once it
     * exists, because that block returns early when an install is requested or creation fails.
     */
    private lateinit var session: Session
    /**
     * requestInstall receives the negation of this flag, so the user-initiated install prompt is
     * requested only on the first attempt. After INSTALL_REQUESTED, the next resume passes false.
     */
    private var installRequested: Boolean = false
    /**
     * Set right after the session is created and cleared after the first configuration.
     * Configuration, the anchor setup and the drag listener therefore run once per created
     * session.
     */
    private var shouldConfigureSession = false

    /** 获取屏幕宽高参数*/
    private var width = 0
    private var height = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ar_camera)
        val dm: DisplayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        width = dm.widthPixels //得到宽度
        height = dm.heightPixels //得到高度

        Log.e("NLPI_LOG", "width" + width.toString())
        Log.e("NLPI_LOG", "height" + height.toString())

        // 设置sceneView支持fragments
        val onAttach = FragmentOnAttachListener { fragmentManager, fragment ->
            if (fragment.id == R.id.arFragment) {
                arFragment = fragment as ArFragment
                arFragment!!.setOnTapArPlaneListener(this)
                arFragment!!.setOnSessionConfigurationListener(this)
            }
        }
        supportFragmentManager.addFragmentOnAttachListener(onAttach)
        // A fragment restored inside super.onCreate was attached before the listener existed.
        supportFragmentManager.findFragmentById(R.id.arFragment)?.let { onAttach.onAttachFragment(supportFragmentManager, it) }

        // The fragment is added only on a fresh start, because on recreation the fragment manager
        // restores it and the call above hands it to the listener. When Sceneform is unsupported,
        // no fragment is added and arFragment stays null.
        if (savedInstanceState == null) {
            if (Sceneform.isSupported(this)) {
                supportFragmentManager.beginTransaction()
                    .add(R.id.arFragment, ArFragment::class.java, null)
                    .commit()
            }
        }

        findView()
        setView()

        // Runs when the lifecycle reaches RESUMED and loads the HDR file at the given asset path
        // as the scene environment. If the scene view is still null then, no environment is set.
        lifecycleScope.launchWhenResumed {
            //Load the IBL and the Skybox together
                arSceneView?.let {
                    it.environment = HDRLoader.loadEnvironment(
                        this@ArCameraActivity,
                        Uri.parse("models/evening_meadow_2k.hdr").path.toString()
                    )
                }
                // Dropping the skybox right after the environment is set keeps the HDR lighting
                // but removes the image drawn behind the scene.
                arFragment?.arSceneView?.getRenderer()?.setSkybox(null)
            }

        //初始化扫描布局
        showPatternHint()


        owl1Detected = false
        owl2Detected = false
        owl1Node = Owl1Node(WeakReference(this))
        owl2Node = Owl2Node(WeakReference(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        futures.forEach { future ->
            if (!future.isDone) {
                future.cancel(true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }


    /**
     * Every field looked up here is later dereferenced with !!. A layout without one of these ids
     * therefore fails at that field's first use, not here.
     */
    private fun findView() {
        back = findViewById(R.id.back)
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
        rescan = findViewById(R.id.rescan)
        rescanVideo = findViewById(R.id.rescan_video)
        takePhoto = findViewById(R.id.take_photo)
        switch_cam = findViewById(R.id.switch_cam)
        gallery = findViewById(R.id.gallery)
        model_one = findViewById(R.id.model_one_btn)
        model_two = findViewById(R.id.model_two_btn)
        reset = findViewById(R.id.reset_3d_model)
    }

    /**
     * Only the back button is wired here. The tool buttons get their listeners in showToolButtons
     * and the model buttons in showPatternHint.
     */
    private fun setView() {
        back?.setOnClickListener { this@ArCameraActivity.finish() }
    }


    /**
     * The anchor built from the tap is neither stored nor attached to a node, so a tap places
     * nothing visible.
     */
    override fun onTapPlane(hitResult: HitResult, plane: Plane, motionEvent: MotionEvent) {
        hitResult.createAnchor()
    }

    /**
     * The fragment calls this while configuring its own session. It registers both reference
     * images under the names that onAugmentedImageTrackingUpdate matches, and sends every image
     * update there. Both config and arFragment are assumed non-null.
     */
    override fun onSessionConfiguration(session: Session?, config: Config?) {
        database = AugmentedImageDatabase(session)
        val image1 = BitmapFactory.decodeResource(resources, R.mipmap.owl1)
        val image2 = BitmapFactory.decodeResource(resources, R.mipmap.owl2)
        database!!.addImage("owl1", image1)
        database!!.addImage("owl2", image2)
        config!!.setAugmentedImageDatabase(database)
        arFragment!!.setOnAugmentedImageUpdateListener { augmentedImage ->
            onAugmentedImageTrackingUpdate(
                augmentedImage!!
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume with ARCore present, requestInstall returns INSTALLED and the
        // session is built. If it returns INSTALL_REQUESTED, the method returns and the next
        // resume, after the install flow, tries again.
        if (!::session.isInitialized) {
            var message: String? = "Please install ARCore"
            try {
                when (ArCoreApk.getInstance().requestInstall(this, !installRequested)) {
                    ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                        installRequested = true
                        return
                    }
                    else -> {
                        session = Session(this)
                        message = null
                    }
                }
            } catch (e: UnavailableArcoreNotInstalledException) {
                message = "Please install ARCore"
            } catch (e: UnavailableUserDeclinedInstallationException) {
                message = "Please install ARCore"
            } catch (e: UnavailableApkTooOldException) {
                message = "Please update ARCore"
            } catch (e: UnavailableSdkTooOldException) {
                message = "Please update this app"
            } catch (e: Exception) {
                message = "This device does not support AR"
            }
            // The message is not shown anywhere; it only marks success. Null means the session was
            // created, and any other value leaves the session uninitialized and ends onResume
            // here.
            if (message != null) {
                return
            }
            shouldConfigureSession = true
        }
        // This block runs only right after a session has been created. It applies the
        // configuration, hands that session to the scene view, parents the anchor node and
        // installs the drag listener.
        if (shouldConfigureSession) {
            configureSession()
            shouldConfigureSession = false
            if (arSceneView != null) {
                arSceneView?.setSession(session)
            }

            /*创建锚点节点，托管一切模型*/
            if (arSceneView?.session != null) {
                createAnchor()
            }

            arSceneView?.setCameraStreamRenderPriority(6)

            /*添加场景拖动监听*/
            var touchX = 0f
            var touchY = 0f
            var posX = 0f
            var posY = 0f
            var mLastTouchX = 0f
            var mLastTouchY = 0f
            var mActivePointerId = 0
            // A peek listener sees every touch on the scene before the scene dispatches it to
            // nodes. It moves whichever node the touch hit.
            arFragment?.arSceneView?.scene?.addOnPeekTouchListener { hitTestResult, motionEventMotionEvent ->
                Log.e("NLPI_LOG", "motionEventMotionEvent" + motionEventMotionEvent)
                when (motionEventMotionEvent.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        try {
                            val pointerIndex: Int =
                                motionEventMotionEvent.actionIndex
                            mLastTouchX = motionEventMotionEvent.getX(pointerIndex)
                            mLastTouchY = motionEventMotionEvent.getY(pointerIndex)
                            // At ACTION_DOWN the only pointer has index 0. When no node is hit,
                            // the !! throws and the exception is swallowed. The finger position
                            // and pointer id are already updated, while posX and posY keep the
                            // values from the previous drag.
                            mActivePointerId = motionEventMotionEvent.getPointerId(0)
                            posX = hitTestResult.node?.localPosition!!.x
                            posY = hitTestResult.node?.localPosition!!.y
                        } catch (e: NullPointerException) {
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {
                        try {
                            val pointerIndex: Int =
                                motionEventMotionEvent.findPointerIndex(mActivePointerId)
                            val (x: Float, y: Float) = motionEventMotionEvent.getX(pointerIndex) to
                                    motionEventMotionEvent.getY(pointerIndex)
                            // The offset is measured from the down position and is not added up
                            // event by event. For example, on a 1080 by 1920 screen, moving 540 px
                            // right adds 540/1080*0.5 = 0.25 to x. Moving 480 px down subtracts
                            // 480/1920*0.8 = 0.2 from y, because screen y grows downward. Local z
                            // is always set to 0.
                            hitTestResult.node?.localPosition = Vector3(
                                posX + (x - mLastTouchX) / width * 0.5f,
                                (posY) - (y - mLastTouchY) / height * 0.8f,
                                0F
                            )
                            Log.e(
                                "NLPI_LOG",
                                "motionEventMotionEvent ACTION_MOVE x： " + (posX + (x - mLastTouchX) / width * 0.5f).toString()
                            )
                            Log.e(
                                "NLPI_LOG",
                                "motionEventMotionEvent ACTION_MOVE y： " + ((posY) - (y - mLastTouchY) / height * 0.8f).toString()
                            )
                            touchX = x
                            touchY = y
                        } catch (e: IllegalArgumentException) {
                        }
                    }
                    // The next ACTION_DOWN overwrites mLastTouchX and mLastTouchY, so a new
                    // gesture always measures from its own down point.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        mLastTouchX = touchX
                        mLastTouchY = touchY
                        mActivePointerId = MotionEvent.INVALID_POINTER_ID
                    }
                    // When the finger driving the drag lifts, tracking passes to the other
                    // pointer: index 1 if pointer 0 lifted, otherwise index 0, and posX and posY
                    // restart from the node's current position.
                    MotionEvent.ACTION_POINTER_UP -> {
                        val pointerIndex: Int =
                            motionEventMotionEvent.actionIndex
                        val pointerId: Int = motionEventMotionEvent.getPointerId(pointerIndex)
                        if (pointerId == mActivePointerId) {
                            // 如果当前离开屏幕的手指是控制图片移动的手指
                            // 重新设置第一个点(或最后一个点)为有效点
                            val newPointerIndex = if (pointerIndex == 0) 1 else 0
                            mLastTouchX = motionEventMotionEvent.getX(newPointerIndex)
                            mLastTouchY = motionEventMotionEvent.getY(newPointerIndex)
                            mActivePointerId = motionEventMotionEvent.getPointerId(newPointerIndex)
                            hitTestResult.node?.localPosition?.let { posX = it.x; posY = it.y }
                            // 将有效点的x,y坐标保存起来
                        }
                    }
                }
            }

        }

        // This runs on every resume, including later ones that skip configuration. It resumes the
        // session, pauses it and resumes it again, then resumes the scene view. A
        // CameraNotAvailableException is reported in a toast.
        try {
            session.resume()
            session.pause()
            session.resume()

            arFragment?.arSceneView?.resume()
            // With shadow receiving off, the plane renderer does not draw model shadows onto
            // detected planes.
            arFragment?.arSceneView?.planeRenderer?.setShadowReceiver(false)
        } catch (ex: CameraNotAvailableException) {
            Toast.makeText(this, "Camera not available", Toast.LENGTH_LONG).show()
        }
    }


    /**
     * The parenting is posted to the main looper, so it runs on the main thread after the current
     * onResume work has finished.
     */
    private fun createAnchor() {
        if (arSceneView != null && arSceneView?.session != null) {
            Handler(Looper.getMainLooper()).post {
                anchorNode.setParent(arFragment?.arSceneView?.scene)
            }
        }
    }

    /**
     * Builds this activity's own config. It turns on autofocus, sets LATEST_CAMERA_IMAGE so an
     * update does not wait for a new camera frame, disables plane finding and light estimation,
     * and uses automatic depth only where the device supports it. It registers the same two images
     * under the same names as onSessionConfiguration, and routes their updates the same way.
     */
    private fun configureSession() {
        val config: Config = Config(session)
        config.focusMode = Config.FocusMode.AUTO
        config.updateMode = Config.UpdateMode.LATEST_CAMERA_IMAGE
        config.cloudAnchorMode = Config.CloudAnchorMode.ENABLED
        config.lightEstimationMode = Config.LightEstimationMode.DISABLED
        config.planeFindingMode = Config.PlaneFindingMode.DISABLED
        if (session.isDepthModeSupported(Config.DepthMode.AUTOMATIC)) {
            config.depthMode = Config.DepthMode.AUTOMATIC
        }
        config.instantPlacementMode = Config.InstantPlacementMode.LOCAL_Y_UP

        arFragment!!.setOnAugmentedImageUpdateListener { augmentedImage ->
            onAugmentedImageTrackingUpdate(
                augmentedImage!!
            )
        }
        database = AugmentedImageDatabase(session)
        val image1 = BitmapFactory.decodeResource(resources, R.mipmap.owl1)
        val image2 = BitmapFactory.decodeResource(resources, R.mipmap.owl2)

        database!!.addImage("owl1", image1)
        database!!.addImage("owl2", image2)
        config.setAugmentedImageDatabase(database)
        session.configure(config)
    }

    /**
     * The outer guard makes this a latch. Once either flag is true, later updates do nothing until
     * rescan clears both. Each call carries one image, so at most one inner branch can fire. For
     * example, if owl1 is fully tracked first, owl1Detected becomes true and every owl2 update is
     * ignored from then on.
     */
    private fun onAugmentedImageTrackingUpdate(augmentedImage: AugmentedImage) {
        if (!owl1Detected && !owl2Detected) {
            arFragment!!.arSceneView.scene.addChild(anchorNode)

            if (augmentedImage.trackingState === TrackingState.TRACKING) {
                // Only FULL_TRACKING counts, so an update carrying only a last known pose places
                // no model. The image has to be in view.
                if (augmentedImage.trackingMethod === AugmentedImage.TrackingMethod.FULL_TRACKING) {
                    Log.e("LOG", "augmentedImage.name " + augmentedImage.name)

                    /** 判断识别的是哪一个图片  */
                    if (!owl1Detected && augmentedImage.name == "owl1") {
                        owl1Detected = true
                        owl1Node?.createNode(anchorNode, arFragment!!)
                        hidePatternHint()
                        showToolButtons()
                    }
                    if (!owl2Detected && augmentedImage.name == "owl2") {
                        owl2Detected = true
                        owl2Node?.createNode(anchorNode, arFragment!!)
                        hidePatternHint()
                        showToolButtons()
                    }

                    if (owl1Detected || owl2Detected) {
                        // Once either image has been detected, the fragment's instruction entry at
                        // index 1 is disabled.
                        arFragment!!.instructionsController.setEnabled(1, false)
                    }
                }
            }
        }
    }

    private var reset: ImageView? = null

    /** show hint to take picture   */

    private fun showPatternHint() {
        target_hint!!.setAlpha(0.65f)
        focus_hint1!!.setAlpha(1f)
        focus_hint2!!.setAlpha(1f)
        focus_hint3!!.setAlpha(1f)
        focus_hint4!!.setAlpha(1f)
        target_hint!!.setAlpha(0f)
        mask_top!!.visibility = View.VISIBLE
        mask_bottom!!.visibility = View.VISIBLE

        //modle1，modle2切换模块
        model_one!!.setOnClickListener {
            // Picking a model highlights that button and shows its reference image at 0.65 alpha
            // as a framing guide.
            model_one!!.background = getDrawable(R.mipmap.btn_mod_b_g)
            model_two!!.background = getDrawable(R.mipmap.btn_mod_a_w)
            //显示图片拍摄时的引导提示，用户拍摄的被识别的图片需为合适尺寸
            target_hint!!.setAlpha(0.65f)
            target_hint!!.setImageResource(R.mipmap.owl1);
        }
        model_two!!.setOnClickListener {
            model_one!!.background = getDrawable(R.mipmap.btn_mod_b_w)
            model_two!!.background = getDrawable(R.mipmap.btn_mod_a_g)
            //显示图片拍摄时的引导提示，用户拍摄的被识别的图片需为合适尺寸
            target_hint!!.setAlpha(0.65f)
            target_hint!!.setImageResource(R.mipmap.owl2);
        }

        model_one!!.setAlpha(1F)
        model_two!!.setAlpha(1F)
    }

    /** hide hint when take picture */
    private fun hidePatternHint() {
        target_hint!!.alpha = 0f
        focus_hint1!!.alpha = 0f
        focus_hint2!!.alpha = 0f
        focus_hint3!!.alpha = 0f
        focus_hint4!!.alpha = 0f
        mask_top!!.visibility = View.GONE
        mask_bottom!!.visibility = View.GONE
    }

    /** show interactive tool buttons */
    private fun showToolButtons() {
        interactive!!.setOnClickListener(mOnClickListener)

        rescan!!.setOnClickListener(mOnClickListener)
        takePhoto!!.setOnClickListener(mOnClickListener)
        switch_cam!!.setOnClickListener(mOnClickListener)
        gallery!!.setOnClickListener(mOnClickListener)

        rescan!!.setAlpha(1F)
        takePhoto!!.setAlpha(1F)
        switch_cam!!.setAlpha(1F)
        gallery!!.setAlpha(1F)

        model_one!!.alpha = 0f
        model_two!!.alpha = 0f
        model_one!!.setOnClickListener(null)
        model_two!!.setOnClickListener(null)
    }

    /** hide interactive  tool buttons */
    private fun hideToolButtons() {
        rescan!!.setOnClickListener(null)
        takePhoto!!.setOnClickListener(null)
        switch_cam!!.setOnClickListener(null)
        gallery!!.setOnClickListener(null)
        rescan!!.alpha = 0f
        takePhoto!!.alpha = 0f
        switch_cam!!.alpha = 0f
        gallery!!.alpha = 0f

        model_one!!.alpha = 1f
        model_two!!.alpha = 1f
    }

    /** set 0 to alpha to hide the Rescan Button  */
    private fun hideRescanButton() {
        rescanVideo!!.alpha = 0f
    }

    /** call back stuff for tool buttons  */
    private val mOnClickListener = View.OnClickListener { v ->
        if (v.id == interactive!!.id) {
            // the interactive button has no action
        } else if (v.id == rescan!!.id) {
            showPatternHint()
            hideToolButtons()
            model_one!!.background = resources.getDrawable(R.mipmap.btn_mod_b_w)
            model_two!!.background = resources.getDrawable(R.mipmap.btn_mod_a_w)

            //将全局变量权重恢复默认值，否则没有提示且识别图片不更换的情况下模型不会响应识别事件
            owl1Detected = false
            owl2Detected = false

            /**
             * 注意释放arcore service对模型的渲染对象
             * */
            val scene = arFragment?.arSceneView?.scene
            if (scene != null) {
                val nodes = ArrayList(scene.children)
                for (node in nodes) {
                    if (node !is Camera) {
                        for (child in ArrayList(node.children)) {
                            child.setParent(null)
                            scene.removeChild(child)
                        }
                        //第一步，要移除所有子节点，也就是你每放到屏幕上手动点的节点
                    }
                    //如果是相机，不要删除，也不能调用destory
                }
            }

        } else if (v.id == rescanVideo!!.id) {
            showPatternHint()
            hideRescanButton()
        } else if (v.id == takePhoto!!.id) {
            // The bitmap matches the scene view's current size. PixelCopy reads that SurfaceView's
            // rendered frame into it.
            val bitmap = Bitmap.createBitmap(
                arFragment!!.arSceneView.width,
                arFragment!!.arSceneView.height, Bitmap.Config.ARGB_8888
            )
            // Create a handler thread to offload the processing of the image.
            val handlerThread = HandlerThread("screenshot")
            // The copy callback runs on this handler thread, so the JPEG encoding and file writing
            // in saveScreenCaptureToExternalStorage happen off the main thread.
            handlerThread.start()

            // Make the request to copy.
            PixelCopy.request(
                arFragment!!.arSceneView as SurfaceView,
                bitmap,
                PixelCopy.OnPixelCopyFinishedListener { i ->
                    if (i == PixelCopy.SUCCESS) {
                        saveScreenCaptureToExternalStorage(bitmap)
                    } else {
                        Toast.makeText(
                            this@ArCameraActivity, "Screenshot failure: $i",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    handlerThread.quitSafely()
                },
                Handler(handlerThread.looper)
            )
        } else if (v.id == switch_cam!!.id) {
            // The front-camera activity starts on top of this one, which is not finished.
            val intent = Intent(this, ArFrontCameraActivity::class.java)
            startActivity(intent)
        } else if (v.id == gallery!!.id) {
            // The intent has an image MIME type and no data URI, with the new-task flag set.
            val intent = Intent()
            intent.setAction(Intent.ACTION_VIEW)

            intent.setType("image/*")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            startActivity(intent)
        }
    }

    /** Function to Saving a captured  bitmap to the external storage device.  */
    private fun saveScreenCaptureToExternalStorage(screenCapture: Bitmap?) {
        // Define a file to get the external storage directory.
        var file: File? = null
        if (screenCapture != null) {
            file = File(
                Environment.getExternalStorageDirectory(),
                "screenCapture_" + System.currentTimeMillis() + ".jpg"
            )
            try {
                // Get the external storage public directory e.g. /storage/emulated/0/DCIM/nlpi
                val pictureDir = File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                        .toString() +
                            File.separator + "nlpi"
                )

                // Make the directories if it does not exist.
                pictureDir.mkdirs()

                // Define the OutputStream variable which will help you to write data to a file.
                var outputStream: FileOutputStream?

                // For android Q or above
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val resolver = contentResolver

                    // Define your fileDetails like name, type and relativePath. For name you can
                    // put the System.currentTimeMillish() for having random name to avoid overwriting
                    // the files.
                    val contentValues = ContentValues()
                    contentValues.put(
                        MediaStore.MediaColumns.DISPLAY_NAME,
                        "screenCapture_" + System.currentTimeMillis() + ".jpg"
                    )
                    contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/nlpi")

                    // Here we will use insert method to insert the metadata of the file first and get
                    // the outputStream
                    val imageUri =
                        resolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            contentValues
                        )
                    // The stream comes from the MediaStore row just inserted, so the bytes written
                    // below become that gallery entry's content.
                    outputStream = resolver.openOutputStream(imageUri!!) as FileOutputStream?
                } else {

                    // We will make the FileOutputStream of a file in the directory created above.
                    outputStream = FileOutputStream(
                        pictureDir.toString() + File.separator + "screenCapture_" + System.currentTimeMillis() + ".jpg"
                    )
                }

                // Compress to file and close the stream.
                outputStream!!.use {
                    screenCapture.compress(Bitmap.CompressFormat.JPEG, 100, it)
                    it.flush()
                }
                Toast.makeText(
                    applicationContext,
                    getString(R.string.save_picture),
                    Toast.LENGTH_LONG
                ).show()
                return
            } catch (e: Exception) {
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


}
