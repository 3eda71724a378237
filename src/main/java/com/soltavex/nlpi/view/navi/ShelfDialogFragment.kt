/*
 * Shows a dialog with a small map pin and two actions for one target, either a reserved book's
 * shelf or a point of interest, with the mode chosen by which newInstance overload built the
 * arguments. onCreate reads those arguments and subscribes to the event bus; onEvent then keeps
 * the latest location and an indoor flag for the guide button. onCreateView asks for the map once,
 * picks the shelf whose barcode matches the reservation and wires the buttons, and onMapReady
 * later reads that shelf or POI id to load floor-plan tiles and place the pin. The light button
 * asks the server to light or open a shelf only after a beacon check.
 */
package com.soltavex.nlpi.view.navi

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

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
import com.soltavex.nlpi.module.booking.BookingReserveData
import com.soltavex.nlpi.module.navi.POI
import com.soltavex.nlpi.module.shelf.LightOpenData
import com.soltavex.nlpi.module.shelf.ShelfData
import com.soltavex.nlpi.network.NetworkManager
import com.soltavex.nlpi.network.api.NLPIApi
import com.soltavex.nlpi.tool.DialogTools
import com.soltavex.nlpi.tool.NLPIText

import java.net.MalformedURLException
import java.net.URL
import java.util.HashMap

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ShelfDialogFragment : DialogFragment(), OnMapReadyCallback {
    /**
     * Candidate shelves; a null value after onCreate means the dialog runs in POI mode.
     */
    private var shelfDataList: Array<ShelfData>? = null
    private var reservedData: BookingReserveData? = null
    private var mView: View? = null
    /**
     * The shelf from shelfDataList whose barcode equals the reservation's, set in onCreateView and
     * read later by onMapReady and the guide button.
     */
    internal var shelfData: ShelfData? = null
    private var mMap: GoogleMap? = null
    private var mMapFragment: SupportMapFragment? = null
    private var poiId: String? = null
    private var buildingId: String? = null
    /**
     * Tile overlays keyed by building id, created on the first fetchFloorPlan call.
     */
    private var mTileOverlayMap: MutableMap<String?, TileOverlay?>? = null
    /**
     * Written only by onEvent; read by the guide button only when mIsIndoor is true.
     */
    private var mLastLocation: Location? = null
    private var mIsIndoor = false
    private var mEventBus: EventBus? = null
    /**
     * The flag lives on the fragment instance, so a recreated view does not request the map a
     * second time.
     */
    private var mIsMapInited = false

    /**
     * Runs on the main thread; type 22 clears the indoor flag and type 23 sets it, and both store
     * the event object as the last location. Other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(omniEvent: OmniEvent) {
        when (omniEvent.type) {
            22 -> {
                mLastLocation = omniEvent.obj as Location
                mIsIndoor = false
            }

            23 -> {
                mLastLocation = omniEvent.obj as Location
                mIsIndoor = true
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list key alone picks reservation mode, as in onMapReady; a null list is read as an
        // empty one, so no shelf matches.
        if (arguments?.containsKey("shelfDataList") == true) {
            shelfDataList = arguments?.getSerializable("shelfDataList") as Array<ShelfData>? ?: emptyArray()
            reservedData = arguments?.getSerializable("reservedData") as BookingReserveData
        }
        // Both overloads store the ids with putSerializable, and a String value can still be read
        // back with getString.
        if (arguments?.getSerializable("poiId") != null) {
            poiId = arguments?.getString("poiId")
            buildingId = arguments?.getString("buildingId")
        }
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault()
        }
        // Registers on every onCreate; onDestroy undoes it with unregister.
        mEventBus!!.register(this)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mView = inflater.inflate(R.layout.dialog_smart_bookshelf, null, false)
        mMapFragment = this.childFragmentManager.findFragmentById(R.id.shelf_map) as SupportMapFragment?

        if (!mIsMapInited) {
            // The flag is set before the async request, and onMapReady is the callback that
            // receives the map.
            mIsMapInited = true
            mMapFragment!!.getMapAsync(this)
        }
        val title = mView!!.findViewById<TextView>(R.id.title)
        val location = mView!!.findViewById<TextView>(R.id.location)
        val guide = mView!!.findViewById<TextView>(R.id.guide)
        val light = mView!!.findViewById<TextView>(R.id.light)
        val cancel = mView!!.findViewById<TextView>(R.id.cancel)
        // Reservation mode: a linear scan, where the first barcode match wins and its location
        // fills the location text.
        if (shelfDataList != null) {
            for (element in shelfDataList!!) {
                if (element.barcode == reservedData?.barcode) {
                    shelfData = element
                    val string = requireActivity().getString(R.string.smart_bookshelf_location)
                    location.text = String.format(string, element.location)
                    break
                }
            }
            // A location containing "SP" marks a shelf that opens instead of lighting; only the
            // button label changes here, and the click handler makes the same test.
            if (shelfData?.location?.contains("SP") == true) {
                light.text = "開門"
            }
            // The handler rereads the beacon lists from MainActivity on every click, so the result
            // follows the current scan.
            light.setOnClickListener {
                // Only allowed while the on-site beacon (major 5101, minor 12) is in range
                var beaconCheck = false

                // Major and minor lists are read at the same index, so the two lists are expected
                // to have equal length.
                for (i in MainActivity.MajorArray.indices) {
                    Log.e("LOG", "MajorArray[i] " + MainActivity.MajorArray.get(i).toString())
                    Log.e("LOG", "MinorArray[i] " + MainActivity.MinorArray.get(i).toString())
                    if (MainActivity.MajorArray.get(i) == 5101 && MainActivity.MinorArray.get(i) == 12) {
                        beaconCheck = true
                        break
                    }
                }
                Log.e("LOG", "beaconCheck " + beaconCheck.toString())
                if (beaconCheck) {

                    // SP shelves call the open endpoint, which returns an array; all other shelves
                    // call the light endpoint, which returns a single record.
                    if (shelfData?.location?.contains("SP") == true) {
                        NLPIApi.getInstance()
                            .shelfOpenByHoldno(requireActivity(), shelfData?.holdno, object :
                                NetworkManager.NetworkManagerListener<Array<LightOpenData?>?> {
                                override fun onFail(errorMsg: String?, shouldRetry: Boolean) {
                                    if (activity == null) return
                                    DialogTools.getInstance().showErrorMessage(
                                        requireActivity(), R.string.dialog_title_text_note, errorMsg ?: ""
                                    )
                                }
                                override fun onSucceed(response: Array<LightOpenData?>?) {
                                    if (activity == null) return
                                    // Uses only the first response element, plus the second
                                    // space-separated token of the shelf location; for example, a
                                    // location "SP 4" gives "4"; one without a space is shown whole.
                                    val locationString = shelfData!!.location!!.split(" ")
                                    DialogTools.getInstance().showErrorMessage(
                                        requireActivity(), R.string.dialog_title_text_note,
                                        String.format(
                                            requireActivity().getString(R.string.smart_bookshelf_open_number),
                                            response!![0]!!.holdno, response[0]!!.title,
                                            if (locationString.size > 1) locationString[1] else shelfData!!.location
                                        )
                                    )
                                }
                            })
                    } else {
                        NLPIApi.getInstance()
                            .shelfLightByHoldno(requireActivity(), shelfData?.holdno, object :
                                NetworkManager.NetworkManagerListener<LightOpenData?> {
                                override fun onFail(errorMsg: String?, shouldRetry: Boolean) {
                                    if (activity == null) return
                                    DialogTools.getInstance().showErrorMessage(
                                        requireActivity(), R.string.dialog_title_text_note, errorMsg ?: ""
                                    )
                                }
                                // Turns the color code R, Y or B into a color name; any other code
                                // leaves the color blank.
                                override fun onSucceed(response: LightOpenData?) {
                                    if (activity == null) return
                                    var color = ""
                                    var shelfNo = ""
                                    // Any language string containing "en" gets English names and
                                    // the raw location; every other language gets localized names
                                    // and a rebuilt location.
                                    if (LocaleManager.getLanguage(requireActivity())
                                            .contains("en")
                                    ) {
                                        when (response!!.lightcolor) {
                                            "R" -> {
                                                color = "red"
                                            }

                                            "Y" -> {
                                                color = "yellow"
                                            }

                                            "B" -> {
                                                color = "blue"
                                            }
                                        }
                                        shelfNo = response.location
                                    } else {
                                        when (response!!.lightcolor) {
                                            "R" -> {
                                                color = "紅色"
                                            }

                                            "Y" -> {
                                                color = "黃色"
                                            }

                                            "B" -> {
                                                color = "藍色"
                                            }
                                        }
                                        // For "A12 3" the result is "A12", a fixed suffix, a
                                        // space, then "3"; a single-token location is kept unchanged.
                                        val locationString = response.location.split(" ")
                                        shelfNo = if (locationString.size > 1) locationString[0] +
                                                "架 " + locationString[1] else response.location
                                    }
                                    DialogTools.getInstance().showErrorMessage(
                                        requireActivity(), R.string.dialog_title_text_note,
                                        String.format(
                                            requireActivity().getString(R.string.smart_bookshelf_light_number),
                                            response!!.holdno, response.title, shelfNo, color
                                        )
                                    )
                                }
                            })
                    }
                } else {
                    // Shown when the beacon is not in the current scan; no request is sent.
                    DialogTools.getInstance().showErrorMessage(
                        requireActivity(), R.string.dialog_title_text_note,
                        R.string.string_not_on_site_smart
                    )
                }
            }
        } else {
            // POI mode has no light button, so the guide button takes the rounded corner and the
            // title becomes a fixed string.
            light.visibility = View.GONE
            guide.setBackgroundResource(R.drawable.solid_bottom_right_round_rectangle_orange)
            title.text = "預約書所在位置"
            val floorEntities =
                DataCacheManager.getInstance()
                    .getFloorsByBuildingId(activity, buildingId)
            // Walks every floor of the building and compares each POI id as a string with poiId.
            // The break leaves only the inner loop, so a match on a later floor overwrites an
            // earlier one.
            for (floor in floorEntities!!) {
                if (floor != null) {
                    for (poi in floor.pois) {
                        if (poi.id.toString() == poiId) {
                            location.text = poi.name
                            break
                        }
                    }
                }
            }
        }

        // A reservation opens the bookshelf page for the chosen shelf; without one, navigation to
        // the POI starts.
        guide.setOnClickListener {
            // After a type 23 event the last location is the start point. After a type 22 event,
            // or with no event at all, mIsIndoor is false and the fixed point is used.
            if (reservedData != null) {
                AnimationFragmentManager.getInstance().addFragmentPage(
                    activity, R.id.activity_main_fl,
                    BookshelfFragment.newInstance(shelfData, reservedData, "smart"),
                    "fragment_tag_bookshelf"
                )
            } else {
                // Outdoors the route starts from a fixed default point
                AnimationFragmentManager.getInstance().addFragmentPage(
                    activity, R.id.activity_main_fl,
                    NaviFragment.newInstanceWithNotification(
                        poiId,
                        buildingId,
                        false,
                        LatLng(
                            if (mIsIndoor) mLastLocation?.latitude!! else NLPIText.START_LOCATION_LAT,
                            if (mIsIndoor) mLastLocation?.longitude!! else NLPIText.START_LOCATION_LNG
                        )
                    ),
                    "fragment_tag_navi"
                )
            }
            // The dialog closes after either page has been added.
            this@ShelfDialogFragment.dismiss()
        }
        cancel.setOnClickListener {
            this@ShelfDialogFragment.dismiss()
        }
        return mView
    }

    override fun onResume() {
        super.onResume()
        initView()
    }

    private fun initView() {
        mMapFragment = this.childFragmentManager.findFragmentById(R.id.map_content_view_map) as SupportMapFragment?
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so no events reach the fragment after it is
        // destroyed.
        mEventBus?.unregister(this)
    }

    /**
     * Reads shelfData as chosen in onCreateView for reservation mode; with no matching shelf the map
     * stays empty. fetchFloorPlan runs before the marker is added, so its clear() does not remove
     * the pin.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        val poi: POI
        mMap!!.mapType = GoogleMap.MAP_TYPE_NORMAL
        mMap!!.uiSettings.isZoomControlsEnabled = false
        mMap!!.uiSettings.isMapToolbarEnabled = false
        mMap!!.uiSettings.isCompassEnabled = true
        mMap!!.setMapStyle(MapStyleOptions.loadRawResourceStyle(activity, R.raw.style_json))
        var floorPlanId = ""
        // Mode is chosen by the presence of the key, which only the first newInstance overload
        // writes.
        if (arguments!!.containsKey("shelfDataList")) {
            // ap_id must parse as an integer; toInt throws on any other text.
            val apId = shelfData?.ap_id?.toInt() ?: return
            floorPlanId = DataCacheManager.getInstance()
                .getSearchFloorPlanId(
                    requireActivity(),
                    apId
                ).floorPlanId
            fetchFloorPlan(floorPlanId)
            poi = DataCacheManager.getInstance()
                .getPoiById(requireActivity(), apId)
        } else {
            floorPlanId = DataCacheManager.getInstance()
                .getSearchFloorPlanId(
                    requireActivity(),
                    poiId?.toInt()!!
                ).floorPlanId
            fetchFloorPlan(floorPlanId)
            poi = DataCacheManager.getInstance()
                .getPoiById(requireActivity(), poiId?.toInt()!!)
        }

        // A zIndex of 150 draws the end-point pin above markers that have a lower zIndex.
        mMap!!.addMarker(
            MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_point))
                .position(LatLng(poi.latitude, poi.longitude))
                .zIndex(NLPIText.MARKER_Z_INDEX.toFloat())
        )

        // The builder starts from the current camera position, then sets bearing 180, zoom 22 and
        // the POI as target.
        mMap!!.moveCamera(
            CameraUpdateFactory.newCameraPosition(
                CameraPosition.Builder(mMap!!.cameraPosition).bearing(180f)
                    .target(LatLng(poi.latitude, poi.longitude)).zoom(NLPIText.MAP_MAX_ZOOM_LEVEL.toFloat()).build()
            )
        )
    }

    /**
     * Does nothing until mMap is set; clear() then removes everything already drawn on the map.
     */
    private fun fetchFloorPlan(floorPlanId: String) {
        if (mMap == null) {
            return
        }
        mMap!!.clear()
        val tileProvider: TileProvider = object : UrlTileProvider(
            NLPIText.TILE_WIDTH,
            NLPIText.TILE_HEIGHT
        ) {

            // The tile address is built from the floor plan id, zoom, x and y, in that order. A
            // null return means no tile is drawn.
            override fun getTileUrl(x: Int, y: Int, zoom: Int): URL? {
                val s = String.format(
                    NetworkManager.getBaseUrl() + "map/tile/%s/%d/%d/%d.png",
                    floorPlanId,
                    zoom,
                    x,
                    y
                )
                // Only zoom is checked: zoom 15 returns null, while zoom 16 through 22 returns an
                // address.
                return if (!checkTileExists(x, y, zoom)) {
                    null
                } else try {
                    URL(s)
                } catch (e: MalformedURLException) {
                    // A malformed address becomes an unchecked error instead of a null tile.
                    throw AssertionError(e)
                }
            }
        }
        val buildId = DataCacheManager.getInstance()
            .getBuildingIdByFloorPlanId(activity, floorPlanId)
        // On later calls the overlay stored for this building is removed before it is replaced, so
        // each building keeps one overlay.
        if (mTileOverlayMap != null) {
            mTileOverlayMap!![buildId]!!.remove()
        } else {
            mTileOverlayMap = HashMap()
        }
        mTileOverlayMap!![buildId] =
            mMap!!.addTileOverlay(TileOverlayOptions().tileProvider(tileProvider))
    }

    /**
     * x and y are ignored; the range 16..22 is inclusive at both ends.
     */
    private fun checkTileExists(x: Int, y: Int, zoom: Int): Boolean {
        return zoom in 16..22
    }

    companion object {
        const val TAG = "ShelfDialogFragment"
        /**
         * Reservation mode. The list key is written even when the list is null, which is the key
         * onMapReady tests for.
         */
        fun newInstance(
            shelfDataList: Array<ShelfData>?,
            reservedData: BookingReserveData
        ): ShelfDialogFragment {
            val fragment = ShelfDialogFragment()
            val bn = Bundle()
            bn.putSerializable("shelfDataList", shelfDataList)
            bn.putSerializable("reservedData", reservedData)
            fragment.arguments = bn
            return fragment
        }

        /**
         * POI mode; onCreateView looks up the POI name, and onMapReady pins the POI from its id.
         */
        fun newInstance(poiId: String, buildingId: String): ShelfDialogFragment {
            val fragment = ShelfDialogFragment()
            val bn = Bundle()
            bn.putSerializable("poiId", poiId)
            bn.putSerializable("buildingId", buildingId)
            fragment.arguments = bn
            return fragment
        }
    }
}
