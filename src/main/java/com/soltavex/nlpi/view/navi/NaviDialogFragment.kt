/*
 * Shows a dialog that previews a navigation destination on a map and lets the user start either AR
 * guidance or regular in-app navigation. The factory methods pack either a book route or a plain
 * list of route POIs into the arguments, and onCreate unpacks them so that exactly one of
 * bookNavigationRoute or navigationRoutePOIs is set. Location events from the EventBus keep the
 * last known position and an indoor flag, which the Guide button uses as the starting point. When
 * the map is ready, the last POI of the route becomes the destination, its floor plan is loaded as
 * a tile overlay, and a marker and camera are placed on it.
 */
package com.soltavex.nlpi.view.navi

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.TileOverlay
import com.google.android.gms.maps.model.TileOverlayOptions
import com.google.android.gms.maps.model.TileProvider
import com.google.android.gms.maps.model.UrlTileProvider
import com.soltavex.nlpi.MainActivity
import com.soltavex.nlpi.R
import com.soltavex.nlpi.manager.AnimationFragmentManager
import com.soltavex.nlpi.manager.DataCacheManager
import com.soltavex.nlpi.manager.LocaleManager
import com.soltavex.nlpi.module.OmniEvent
import com.soltavex.nlpi.module.ar.util.PermissionUtil
import com.soltavex.nlpi.module.ar.util.SampleCategory
import com.soltavex.nlpi.module.ar.util.SampleData
import com.soltavex.nlpi.module.ar.util.SampleJsonParser
import com.soltavex.nlpi.module.navi.BuildingFloor
import com.soltavex.nlpi.module.navi.NavigationRoutePOI
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute
import com.soltavex.nlpi.module.search.BookLocationInfo
import com.soltavex.nlpi.module.search.SearchResultData
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.tool.NLPIText
import com.evvivo.architect.ArchitectView
import com.evvivo.common.permission.PermissionManager
import java.io.Serializable
import java.net.MalformedURLException
import java.net.URL
import java.util.Arrays
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registers for OmniEvent in onCreate and unregisters in onDestroy, so location updates are only
 * received between those two callbacks.
 */
class NaviDialogFragment : DialogFragment(), OnMapReadyCallback {

    private var mView: View? = null
    private var mMapFragment: SupportMapFragment? = null
    /**
     * Set only when the dialog was built with the BookNavigationRoute factory; its presence
     * selects the book branch in the title, the Guide button, the map setup and the AR route
     * extra.
     */
    private var bookNavigationRoute: BookNavigationRoute? = null
    private var bookLocationInfo: BookLocationInfo? = null
    private var poiId: String? = null
    private var searchResultData: SearchResultData? = null
    /**
     * Set only by the NavigationRoutePOI factory; the last element is treated as the destination.
     */
    private var navigationRoutePOIs: Array<NavigationRoutePOI?>? = null
    //用來判斷使用者端是否在室內
    private var mIsIndoor: Boolean = false
    //接收userLocationChange的事件
    private var mLastLocation: Location? = null
    /**
     * Makes sure getMapAsync is requested only once per fragment instance, even if the view is
     * created again.
     */
    private var mIsMapInited = false
    private var mEventBus: EventBus? = null
    //地圖
    private var mMap: GoogleMap? = null
    //磚塊Map
    private var mTileOverlayMap: MutableMap<String, TileOverlay>? = null

    //回傳定位的更新值
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: OmniEvent) {
        // Any other event type is ignored; for types 22 and 23 the event object must be a Location
        // or the cast throws.
        when(event.type){
            // outdoor location update
            22 -> {
                mLastLocation = event.obj as Location
                mIsIndoor = false
            }
            // indoor location update
            23 -> {
                mLastLocation = event.obj as Location
                mIsIndoor = true
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The book route is optional, because only one of the two factories supplies it.
        if (arguments?.getSerializable("bookNavigationRoute") != null) {
            bookNavigationRoute =
                arguments?.getSerializable("bookNavigationRoute") as BookNavigationRoute
        }
        // These two casts have no null check, so the arguments must always contain both keys; both
        // newInstance variants put them.
        bookLocationInfo = arguments?.getSerializable("bookLocationInfo") as BookLocationInfo
        searchResultData = arguments?.getSerializable("searchResultData") as SearchResultData

        if (arguments?.getSerializable("navigationRoutePOI") != null) {
            navigationRoutePOIs =
                arguments?.getSerializable("navigationRoutePOI") as Array<NavigationRoutePOI?>
        }
        // The default bus is fetched once and reused, so a second onCreate on the same instance
        // does not create another reference.
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        mEventBus!!.register(this)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mView = inflater.inflate(R.layout.dialog_navi, null, false)
        //set mapFragment
        mMapFragment = childFragmentManager.findFragmentById(R.id.shelf_map) as SupportMapFragment?
        if (!mIsMapInited) {
            mIsMapInited = true
            mMapFragment!!.getMapAsync(this)
        }
        val tvTitle = mView?.findViewById<TextView>(R.id.location) as TextView
        val btnARGuide = mView?.findViewById<TextView>(R.id.ar_guide) as TextView
        val btnGuide = mView?.findViewById<TextView>(R.id.guide) as TextView
        val btnCancel = mView?.findViewById<TextView>(R.id.cancel) as TextView
        //取得導航終點為圖書還是磚塊的名稱
        if (bookNavigationRoute != null) {
            // A non-empty bookshelf title is preferred; for a null or empty title, the POI name of
            // the route is shown instead.
            tvTitle.text =
                if (bookNavigationRoute?.bookshelfInfo?.title != null && bookNavigationRoute?.bookshelfInfo?.title?.length!! > 0) {
                    bookNavigationRoute?.bookshelfInfo?.title
                } else {
                    bookNavigationRoute?.poiInfo?.poiName
                }
        } else {
            // Without a book route, the title is built from the located building, sub-location and
            // shelf number, followed by the shelf suffix. For example "A" + "3F" + "12" gives
            // "A3F12架位". The same text is also stored on MainActivity.
            val buildingName = bookLocationInfo?.located
            val floor = bookLocationInfo?.subLocated
            val shelfNo = bookLocationInfo?.shelf_no
            tvTitle.text = "$buildingName$floor${shelfNo}架位"
            MainActivity.magazinePoiTitle =
                "$buildingName$floor${shelfNo}架位"
        }

        //開啟AR導航
        btnARGuide.setOnClickListener {
            // The AR flow is started before the dialog is dismissed, so the permission callbacks
            // still have the fragment's activity while the request is being set up.
            goARNavigation()
            dismiss()
        }

        //開啟一般導航
        btnGuide.setOnClickListener {
            // The start point is the last received location only when the latest event was indoor;
            // otherwise fixed fallback coordinates are used. An indoor flag is only set together
            // with a location, so the non-null assertion holds once an indoor event has arrived.
            if (bookNavigationRoute != null) {
                AnimationFragmentManager.getInstance().addFragmentPage(
                    activity,
                    R.id.activity_main_fl,
                    NaviFragment.newInstanceWithDestination(
                        searchResultData?.head,
                        searchResultData?.imageUrl,
                        bookLocationInfo,
                        bookNavigationRoute,
                        LatLng(
                            if (mIsIndoor ) mLastLocation?.latitude!! else NLPIText.START_LOCATION_LAT,
                            if (mIsIndoor ) mLastLocation?.longitude!! else NLPIText.START_LOCATION_LNG
                        ),
                        mIsIndoor
                    ), "fragment_tag_navi"
                )
            } else {
                // In the POI-list branch the building id is looked up from the bUID of the last
                // route POI, which is the destination, and the AP id comes from bookLocationInfo.
                MainActivity.isFromMagazine = true
                AnimationFragmentManager.getInstance().addFragmentPage(
                    activity,
                    R.id.activity_main_fl,
                    NaviFragment.newInstanceWithNotification(
                        bookLocationInfo!!.ap_id,
                        DataCacheManager.getInstance().getBuildingIdByBuId(requireActivity(), navigationRoutePOIs!![navigationRoutePOIs!!.size-1]!!.bUID),
                        true,
                        LatLng(
                            if (mIsIndoor) mLastLocation?.latitude!! else NLPIText.START_LOCATION_LAT,
                            if (mIsIndoor) mLastLocation?.longitude!! else NLPIText.START_LOCATION_LNG
                        )
                    ), "fragment_tag_navi"
                )
            }
            dismiss()
        }
        //dialog關閉
        btnCancel.setOnClickListener { dismiss() }
        // The inflated view is returned, and the TextViews above keep their listeners through that
        // view.
        return mView
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume and replaces the map fragment reference with the one found under
        // map_content_view_map.
        initView()
    }

    private fun initView() {
        mMapFragment =
            childFragmentManager.findFragmentById(R.id.map_content_view_map) as SupportMapFragment?
    }

    override fun onDestroy() {
        super.onDestroy()
        mEventBus?.unregister(this)
    }

    companion object {
        const val TAG = "NaviDialogFragment"

        /**
         * Builds the dialog for a book route; the POI list stays unset.
         */
        fun newInstance(
            bookNavigationRoute: BookNavigationRoute,
            bookLocationInfo: BookLocationInfo,
            searchResultData: SearchResultData
        ): NaviDialogFragment {
            val fragment: NaviDialogFragment = NaviDialogFragment()
            val bundle: Bundle = Bundle()
            bundle.putSerializable("bookNavigationRoute", bookNavigationRoute as Serializable)
            bundle.putSerializable("bookLocationInfo", bookLocationInfo as Serializable)
            bundle.putSerializable("searchResultData", searchResultData as Serializable)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Builds the dialog for a plain POI route; the array is stored as a Serializable, and
         * onCreate reads it back as an array of nullable POIs.
         */
        fun newInstance(
            navigationRoutePOI: Array<NavigationRoutePOI>,
            bookLocationInfo: BookLocationInfo,
            searchResultData: SearchResultData
        ):
                NaviDialogFragment {
            val fragment: NaviDialogFragment = NaviDialogFragment()
            val bundle: Bundle = Bundle()
            bundle.putSerializable("navigationRoutePOI", navigationRoutePOI as Serializable)
            bundle.putSerializable("bookLocationInfo", bookLocationInfo as Serializable)
            bundle.putSerializable("searchResultData", searchResultData as Serializable)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Called by the map once getMapAsync has finished; the map settings are applied first, and
     * only then is the destination drawn.
     */
    override fun onMapReady(map: GoogleMap?) {
        this.mMap = map
        mMap?.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        mMap?.uiSettings?.setZoomControlsEnabled(false)
        mMap?.uiSettings?.setMapToolbarEnabled(false)
        mMap?.uiSettings?.setCompassEnabled(true)
        mMap?.setMapStyle(
            MapStyleOptions.loadRawResourceStyle(
                activity,
                R.raw.style_json
            )
        )
        // Draws the destination only when the route that was supplied is not empty. For example, a
        // book route with zero routePOIs skips everything below, and the map stays on its default
        // camera.
        if (!(bookNavigationRoute != null && bookNavigationRoute?.routePOIs!!.size == 0) && !(navigationRoutePOIs != null && navigationRoutePOIs!!.size == 0)) {
            var endPoint: NavigationRoutePOI?
            val floorId: BuildingFloor? = if (bookNavigationRoute != null) {
                val routePOIs = bookNavigationRoute?.routePOIs
                val integer = bookNavigationRoute?.routePOIs?.size
                endPoint = routePOIs!![integer!! - 1]
                DataCacheManager.getInstance().getFloorByNumber(
                    requireActivity(),
                    endPoint.floorNumber,
                    bookNavigationRoute?.buildingId.toString()
                )
            } else {
                val routePOIs = navigationRoutePOIs
                endPoint = routePOIs!![routePOIs.size - 1]
                DataCacheManager.getInstance().getFloorByNumber(
                    requireActivity(),
                    endPoint!!.floorNumber,
                    DataCacheManager.getInstance()
                        .getBuildingIdByBuId(requireActivity(), endPoint.bUID)
                )
            }
            val imageUrl = floorId?.floorPlanId
            // The floor plan must be loaded before the marker is added, because fetchFloorPlan
            // clears the map; if this order were reversed, the end marker would be erased.
            fetchFloorPlan(imageUrl!!)
            mMap!!.addMarker(
                MarkerOptions().flat(false).icon(
                    BitmapDescriptorFactory.fromResource(
                        R.mipmap.icon_end_point
                    )
                ).position(
                    LatLng(
                        endPoint!!.latitude.toDouble(),
                        endPoint.longitude.toDouble()
                    )
                ).zIndex(NLPIText.MARKER_Z_INDEX.toFloat())
            )
            // Keeps the current tilt and turns the bearing to 180. It then centres on the end
            // point at zoom 22, the highest zoom at which tiles are served.
            mMap!!.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.Builder(mMap!!.cameraPosition)
                        .bearing(180f)
                        .target(
                            LatLng(
                                endPoint.latitude.toDouble(),
                                endPoint.longitude.toDouble()
                            )
                        )
                        .zoom(NLPIText.MAP_MAX_ZOOM_LEVEL.toFloat())
                        .build()
                )
            )
        }
    }


    /**
     * Replaces the map contents with a 256-pixel tile overlay for one floor plan and records that
     * overlay under its building id.
     */
    private fun fetchFloorPlan(floorPlanId: String) {
        if (mMap != null) {
            mMap!!.clear()
            val tileProvider: TileProvider = object : UrlTileProvider(NLPIText.TILE_WIDTH, NLPIText.TILE_HEIGHT) {
                override fun getTileUrl(x: Int, y: Int, z: Int): URL? {
                    // The template is filled with the floor plan id, zoom, x and y in that order.
                    // For example, plan "F1" at z=18, x=3, y=5 gives a URL ending in
                    // "/F1/18/3/5.png".
                    val mapTileUrl =
                        (com.soltavex.nlpi.network.NetworkManager.getBaseUrl() + "map/tile/%s/%d/%d/%d.png").format(
                            floorPlanId,
                            z,
                            x,
                            y
                        )
                    // Determine whether the tilemap exists
                    return if (!checkTileExists(x, y, z)) null else try {
                        // Returning null tells the map there is no tile for that position, so
                        // nothing is drawn outside the allowed zoom range.
                        URL(mapTileUrl)
                    } catch (e: MalformedURLException) {
                        throw AssertionError(e)
                    }
                }
            }
            val buildingId = DataCacheManager.getInstance()
                .getBuildingIdByFloorPlanId(activity, floorPlanId)
            // If an overlay map already exists, the overlay previously stored for this building is
            // removed before a new one is added. On the first call, an empty map is created
            // instead.
            if (mTileOverlayMap != null) {
                val tileOverlay = mTileOverlayMap!![buildingId]!!
                tileOverlay.remove()
            } else {
                mTileOverlayMap = HashMap()
            }
            val tileOverlay = mMap!!.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
            // Only one overlay is kept per building id; a newer floor plan for the same building
            // overwrites the entry.
            mTileOverlayMap!![buildingId!!] = tileOverlay
        }
    }
    /**
     * Only the zoom is checked; x and y do not affect the result. For example, z=15 or z=23 gives
     * false, while any z from 16 to 22 gives true.
     */
    private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
        val minimumzoom: Int = 16 //Minimum zoom
        val maximumzoom: Int = 22 //Maximum zoom
        return if (zoom in minimumzoom..maximumzoom) true else false
    }

    private fun goARNavigation(){
        val permissionManager: PermissionManager = ArchitectView.getPermissionManager()
        // Loads the sample catalogue from assets and picks a fixed entry by index. That entry
        // supplies both the activity to launch and the AR features whose permissions are
        // requested.
        val hostActivity = requireActivity()
        val json: String = SampleJsonParser.loadStringFromAssets(requireActivity(), "samples/samples.json")
        val categories: List<SampleCategory> = SampleJsonParser.getCategoriesFromJsonString(json)
        val sampleCategory: SampleCategory = categories[9]
        val sampleData: SampleData = sampleCategory.samples[1]
        val permissions: Array<String> = PermissionUtil.getPermissionsForArFeatures(sampleData.arFeatures)
        permissionManager.checkPermissions(requireActivity(), permissions, 46281,
            object : PermissionManager.PermissionManagerCallback {
                // Marks the app as being in AR guidance before the AR activity starts, whichever
                // path below is taken.
                override fun permissionsGranted(requestCode: Int) {
                    MainActivity.isArGuide = true

                    // If the architect view is already destroyed, the AR activity starts at once.
                    // Otherwise a progress dialog is shown, and the same intent is sent after a
                    // 10000 ms delay.
                    if(MainActivity.isArchitectDestroy){
                        val sampleIntent = Intent(hostActivity, sampleData.activityClass)
                        sampleIntent.putExtra("sampleData", sampleData as Serializable)
                        sampleIntent.putExtra("Language", LocaleManager.getLanguage(hostActivity))
                        if (bookNavigationRoute != null) {
                            // The route extra carries whichever route is present: the book route's
                            // POI list, or the plain POI array.
                            sampleIntent.putExtra("route", bookNavigationRoute?.routePOIs as Serializable?)
                        } else {
                            sampleIntent.putExtra("route", navigationRoutePOIs as Serializable?)
                        }
                        // CLEAR_TOP brings an existing instance of the AR activity to the front
                        // and removes the activities above it, instead of stacking a new one on
                        // top.
                        sampleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        hostActivity.startActivity(sampleIntent)
                    }else{
                        DialogTools.getInstance().showProgress(hostActivity)
                        val handler = Handler()
                        handler.postDelayed(Runnable {
                            DialogTools.getInstance().dismissProgress(hostActivity)
                            val sampleIntent = Intent(hostActivity, sampleData.activityClass)
                            sampleIntent.putExtra("sampleData", sampleData as Serializable)
                            sampleIntent.putExtra("Language", LocaleManager.getLanguage(hostActivity))
                            if (bookNavigationRoute != null) {
                                sampleIntent.putExtra("route", bookNavigationRoute?.routePOIs as Serializable?)
                            } else {
                                sampleIntent.putExtra("route", navigationRoutePOIs as Serializable?)
                            }
                            sampleIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            hostActivity.startActivity(sampleIntent)
                        }, 10000)
                    }
                }



                // The denied permission names are appended to the localized message in array form,
                // for example "[android.permission.CAMERA]".
                override fun permissionsDenied(deniedPermissions: Array<String>) {
                    Toast.makeText(hostActivity, hostActivity.getString(R.string.permissions_denied) + Arrays.toString(deniedPermissions), Toast.LENGTH_SHORT).show(
                    )
                }

                // The rationale dialog lists all requested permissions, not only the ones that
                // were denied. Pressing the positive button hands the same request code and
                // permissions back to the permission manager so it can continue.
                override fun showPermissionRationale(requestCode: Int, strings: Array<String>) {
                    val alertBuilder = AlertDialog.Builder(activity!!)
                    alertBuilder.setCancelable(true)
                    alertBuilder.setTitle(R.string.permission_rationale_title)
                    alertBuilder.setMessage(getString(R.string.permission_rationale_text) + Arrays.toString(permissions))
                    alertBuilder.setPositiveButton(android.R.string.yes
                    ) { dialog, which -> permissionManager.positiveRationaleResult(requestCode, permissions) }
                    val alert: AlertDialog = alertBuilder.create()
                    alert.show()
                }
            })
    }

}
