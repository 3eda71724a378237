/*
 * Shows a theme guide's exhibits on a Google Map and tracks the user's position over indoor floor
 * plans. The fragment is built from a serialized ThemeGuide, registers on the default EventBus in
 * onCreate, and loads the map asynchronously; once onMapReady runs, it picks a starting floor and
 * posts an event. Location and floor events arriving on the main thread move the user marker and
 * camera. Exhibit markers, floor buttons and map text markers are rebuilt per floor through
 * addPOIMarkers and addZPOIMarkers. The current floor, text markers, polylines and route points
 * live in the DataCacheManager singleton, which other code shares. Tapping an exhibit marker fills
 * the bottom sheet.
 */
package com.soltavex.nlpi.view.theme_guide;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.UserLocationRequestType;
import com.soltavex.nlpi.module.guide.ThemeGuide;
import com.soltavex.nlpi.module.guide.ThemeGuideExhibit;
import com.soltavex.nlpi.module.guide.ThemeGuideRoute;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.OmniFloor;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.NameCircleViewMaker;
import com.soltavex.nlpi.tool.NLPIText;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.navi.NaviFragment;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuideMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
	/**
	 * Bundle key under which newInstance stores the guide and onCreateView reads it back; the two
	 * must stay identical.
	 */
	private static final String ARG_KEY_THEME_GUIDE = "arg_key_theme_guide";

	public static final String TAG = "fragment_tag_guide_map";

	private View mView;
	private EventBus mEventBus;
	private Context mContext;

	private TextView mLogTV;

	private GoogleMap mMap;
	private SupportMapFragment mMapFragment;

	private ImageView mFloorSelectorIV;
	private LinearLayout mFloorsLayout;
	private TextView mFloorLevelTV;

	private ImageView mUserLocationRequestIndoorIV;
	private ImageView mUserLocationRequestOutdoorIV;

	private RelativeLayout mPOIInfoLayout, mPOIInfoHeaderLayout;
	private CircleNetworkImageView mPOIInfoIconCNIV;
	private NetworkImageView mPOIInfoPicNIV;
	private TextView mPOIInfoTitleTV, mPOIInfoContentTV;
	private ImageView mPOIInfoHeaderArrowIV, mPOIInfoARIV, mPOIInfoVRIV;
	private ImageView mPOIInfoFavoriteIV, mPOIInfoSoundIV;
	private FrameLayout mPOIInfoVideoFL;
	private VideoView mPOIInfoVideoVV;
	private ProgressBar mPOIInfoVideoPB;
	private BottomSheetBehavior mBottomSheetBehavior;
	/**
	 * True while a downward drag of the bottom sheet may still trigger collapseBottomSheet;
	 * onSlide flips it so the collapse runs once per drag and re-arms it when the sheet comes back
	 * with a zero peek height.
	 */
	private boolean mFABShouldSlide = true;

	private Map<String, TileOverlay> mTileOverlayMap;

	/**
	 * Colors cycled per floor segment in startNavigation; with one entry every segment uses index
	 * 0.
	 */
	private int[] mPolyLineColors = {R.color.aed_peach};
	private Marker mOriginalPOIMarker;
	private boolean mIsIndoor;
	private Location mLastLocation;
	/**
	 * Set in onMapReady when the user is in the building so the first location event after that
	 * recenters the camera once at zoom 21, then clears itself.
	 */
	private boolean mIsRequestLastLocation = false;
	private POI mCurrentSelectedPOI;

	private ThemeGuide mThemeGuide;
	/**
	 * Exhibit markers for the floor now shown; removePreviousMarkers removes them from the map and
	 * empties the list before a floor is redrawn.
	 */
	private List<Marker> mExhibitPOIMarkerList = new ArrayList<>();
	/**
	 * Created on the first fix by addUserMarker and moved on later fixes, so at most one user
	 * marker and one accuracy circle exist.
	 */
	private Marker mUserMarker;
	private Circle mUserAccuracyCircle;

	/**
	 * The guide must be Serializable because it travels in the fragment arguments, which lets it
	 * be restored with the fragment.
	 */
	public static GuideMapFragment newInstance(ThemeGuide themeGuide) {
		GuideMapFragment f = new GuideMapFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_KEY_THEME_GUIDE, themeGuide);
		f.setArguments(args);
		return f;
	}

	/**
	 * Runs on the main thread, so it may touch views and map objects directly; events are handled
	 * by numeric type and unknown types are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OmniEvent event) {

		switch (event.getType()) {
			case 24:
				// The content is a floor plan id; it is only acted on when the cache knows that
				// floor, and the level is looked up from the cache rather than taken from the
				// event.
				String floorPlanId = event.getContent();
				if (DataCacheManager.getInstance().containsFloor(getActivity(), floorPlanId)) {
					Log.e("NLPI_LOG", "TYPE_FLOOR_PLAN_CHANGED id : " + floorPlanId);

					String floorLevel = DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), floorPlanId);
					fetchFloorPlan(floorPlanId, true, floorLevel);
				}
				break;
			case 23:
				// The object must be a Location; it is stored for the current-position button and
				// for later events, and the indoor flag records which kind of fix came last.
				mLastLocation = (Location) event.getObj();
				mIsIndoor = true;

				Log.e("NLPI_LOG", "TYPE_USER_INDOOR_LOCATION");

				if (mIsRequestLastLocation) {
					mIsRequestLastLocation = false;
					// Recenters only once per request; addUserMarker below also animates the
					// camera on every fix.
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), NLPIText.MAP_ZOOM_LEVEL));
				}

				addUserMarker(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), mLastLocation);
				break;
			case 22:
				mLastLocation = (Location) event.getObj();
				mIsIndoor = false;

				Log.e("NLPI_LOG", "TYPE_USER_OUTDOOR_LOCATION");

				if (mIsRequestLastLocation) {
					mIsRequestLastLocation = false;
					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), NLPIText.MAP_ZOOM_LEVEL));
				}

				addUserMarker(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), mLastLocation);
				break;
			case 34:
				// Marks exactly one of the two request buttons as selected, or neither when the
				// type is some other value.
				UserLocationRequestType requestType = (UserLocationRequestType) event.getObj();
				mUserLocationRequestOutdoorIV.setSelected(requestType == UserLocationRequestType.OUTDOOR_ONLY);
				mUserLocationRequestIndoorIV.setSelected(requestType == UserLocationRequestType.INDOOR_ONLY);

				Log.e("NLPI_LOG", "TYPE_USER_LOCATION_REQUEST_TYPE");
				break;
		}

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Kept for inflating and dp conversions in generateMarker and for the animation load in
		// onCreateView.
		mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A warning only; the fragment still sets up fully when either sensor is missing.
		if (!MainActivity.withAccelerometer || !MainActivity.withGyroscope) {
			DialogTools.getInstance().showErrorMessage(getContext(), "", getResources().getString(R.string.without_sensor_hint));
		}

		// Registration here pairs with unregister in onDestroy, so events keep arriving while the
		// fragment is on the back stack without its view.
		if (mEventBus == null) {
			mEventBus = EventBus.getDefault();
		}

		mEventBus.register(this);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clears the shared current floor so fetchFloorPlan and refreshMapTextMarkers do not see a
		// floor from this fragment the next time it is opened.
		DataCacheManager.getInstance().setGuideCurrentShowFloor(null);

		if (mEventBus != null) {
			mEventBus.unregister(this);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls, so returning from the back stack
		// reuses it and all listeners are bound only once.
		if (mView == null) {
			mView = inflater.inflate(R.layout.guide_map_fragment_view, container, false);

			mThemeGuide = (ThemeGuide) getArguments().getSerializable(ARG_KEY_THEME_GUIDE);

			View contentV = mView.findViewById(R.id.guide_map_fragment_view_map_content);
			contentV.findViewById(R.id.map_content_view_iv_group).setVisibility(View.GONE);
			contentV.findViewById(R.id.map_content_view_iv_fly).setVisibility(View.GONE);

			TextView actionBarTitleTV = contentV.findViewById(R.id.map_content_view_tv_action_bar_title);
			actionBarTitleTV.setText(mThemeGuide.getTitle());

			contentV.findViewById(R.id.map_content_view_fl_action_bar_home).setVisibility(View.GONE);
			contentV.findViewById(R.id.map_content_view_fl_action_bar_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().getSupportFragmentManager().popBackStack();
				}
			});

			mFloorsLayout = (LinearLayout) contentV.findViewById(R.id.map_content_view_ll_floors);
			mFloorSelectorIV = (ImageView) contentV.findViewById(R.id.map_content_view_fab_floors_selector);
			mFloorSelectorIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Toggles the floor list; a floor click in addPOIMarkers hides it again.
					mFloorsLayout.setVisibility(mFloorsLayout.isShown() ? View.GONE : View.VISIBLE);
				}
			});

			mFloorLevelTV = (TextView) contentV.findViewById(R.id.map_content_view_tv_floor_level);

			mUserLocationRequestIndoorIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_indoor);
			mUserLocationRequestIndoorIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Each request button posts its own event followed by the event also posted
					// once at setup, and the selected state only changes when an event of type 34
					// comes back through onEvent.
					mEventBus.post(new OmniEvent(31, ""));
					mEventBus.post(new OmniEvent(35, ""));
				}
			});

			mUserLocationRequestOutdoorIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_outdoor);
			mUserLocationRequestOutdoorIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mEventBus.post(new OmniEvent(32, ""));
					mEventBus.post(new OmniEvent(35, ""));
				}
			});
			mEventBus.post(new OmniEvent(35, ""));

			mLogTV = (TextView) contentV.findViewById(R.id.map_content_view_tv_log);

			mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_content_view_map);
			// onMapReady is called later; until then mMap is null, and addUserMarker guards
			// against that.
			mMapFragment.getMapAsync(this);

			final View maskV = mView.findViewById(R.id.map_content_view_v_mask);
			final TextView userLocationHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_current_location);
			final TextView floorSelectorHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_floor_selector);
			final TextView currentFloorHelpTV = (TextView) mView.findViewById(R.id.map_content_view_tv_help_floor_level);
			final LinearLayout poiInfoHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_help_poi_info);

			View poiHelpLayoutV = poiInfoHelpLL.findViewById(R.id.map_content_view_layout_help_poi_info);
			CircleNetworkImageView poiHelpLayoutCNIV = (CircleNetworkImageView) poiHelpLayoutV.findViewById(R.id.navigation_info_view_cniv);
			poiHelpLayoutCNIV.setImageResource(R.mipmap.poi_self_borrow);
			TextView poiHelpLayoutTitleTV = (TextView) poiHelpLayoutV.findViewById(R.id.navigation_info_view_tv_title);
			poiHelpLayoutTitleTV.setText("總館1F兒童區自助借書機");

			final LinearLayout userLocationHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_buttons_help_location);
			final LinearLayout poisHelpLL = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_pois_icon_instruction);
			final TextView helpHelpLL = (TextView) mView.findViewById(R.id.map_content_view_tv_help_help);

			final ImageView helpIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_help);
			// The help icon shakes until its first tap, which clears the animation for good.
			final Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.shake);
			helpIV.startAnimation(anim);
			helpIV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					helpIV.clearAnimation();

					// Each help view is flipped on its own, so they stay in step only because they
					// all start in the same state from the layout.
					maskV.setVisibility(maskV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					userLocationHelpTV.setVisibility(userLocationHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					floorSelectorHelpTV.setVisibility(floorSelectorHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					currentFloorHelpTV.setVisibility(currentFloorHelpTV.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					poiInfoHelpLL.setVisibility(poiInfoHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					helpHelpLL.setVisibility(helpHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					userLocationHelpLL.setVisibility(userLocationHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
					poisHelpLL.setVisibility(poisHelpLL.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				}
			});
			maskV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the mask behaves exactly like tapping the help icon, which closes
					// the overlay.
					helpIV.callOnClick();
				}
			});

			mView.findViewById(R.id.map_content_view_fab_current_position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// No location received yet
					if (mLastLocation == null || mMap == null) {
						return;
					}
					LatLng currentPositionLatLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
					// Redraws the marker at the last fix, zooms to 21 and loads the user's current
					// floor plan from the cache.
					addUserMarker(currentPositionLatLng, mLastLocation);

					mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentPositionLatLng, NLPIText.MAP_ZOOM_LEVEL));
					fetchFloorPlan(DataCacheManager.getInstance().getUserCurrentFloorPlanId(), false, DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()));
				}
			});

			initPOIInfoView();
		}
		return mView;
	}

	@Override
	public void onMapReady(GoogleMap map) {
		mMap = map;
		mMap.setOnMarkerClickListener(this);

		mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {

			@Override
			public void onCameraIdle() {
				// The zoom is truncated to an int, so 20.9 counts as level 20 when text marker
				// ranges are checked.
				refreshMapTextMarkers((int) mMap.getCameraPosition().zoom);
			}
		});

		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.getUiSettings().setZoomControlsEnabled(false);
		mMap.getUiSettings().setMapToolbarEnabled(false);
		mMap.getUiSettings().setCompassEnabled(true);
		mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.style_json));

		// Inside the building, the floor comes from the user's cached floor plan and the camera
		// waits for the first location event; outside, the camera goes to the fixed start location
		// with a fixed plan id on level "1".
		if (DataCacheManager.getInstance().isInBuilding(getActivity())) {
			mIsRequestLastLocation = true;

			String currentFloorPLanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
			String floorLevel = DataCacheManager.getInstance().getFloorNumberByPlanId(getActivity(), currentFloorPLanId);
			fetchFloorPlan(currentFloorPLanId, false, floorLevel);
		} else {
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(NaviFragment.START_LOCATION, NLPIText.MAP_ZOOM_LEVEL));
			fetchFloorPlan(NLPIText.NLPI_1F_FLOOR_PLAN_ID, false, "1");
		}

		// Posted only after the map exists, so listeners of this event can rely on the map being
		// ready.
		mEventBus.post(new OmniEvent(21, ""));
	}

	/**
	 * Counts calls to addUserMarker; every call animates the camera.
	 */
	int cameraMoveTimes = 0;
	/**
	 * Draws or moves the user marker and its accuracy circle, then animates the camera to the fix
	 * at zoom 21, tilt 20, rotated to the fix's bearing; does nothing before the map is ready.
	 */
	private void addUserMarker(LatLng latLng, Location lastLocation) {
		if (mMap == null) {
			return;
		}

		if (mUserMarker == null) {
			mUserMarker = mMap.addMarker(new MarkerOptions()
					.flat(true)
					.rotation(lastLocation.getBearing())
					.icon(BitmapDescriptorFactory.fromResource(R.mipmap.location))
					.anchor(0.5f, 0.5f)
					.title("")
					.position(latLng)
					.zIndex(NLPIText.MARKER_Z_INDEX));
			Log.e("NLPI_LOG", "addUserMarker #1 mUserMarker visible : " + mUserMarker.isVisible());

			// The circle's radius is half the reported accuracy, so an accuracy of 8 m draws a 4 m
			// circle.
			mUserAccuracyCircle = mMap.addCircle(new CircleOptions()
					.center(latLng)
					.radius(lastLocation.getAccuracy()/2)
					.strokeColor(ContextCompat.getColor(getActivity(), R.color.map_circle_stroke_color))
					.fillColor(ContextCompat.getColor(getActivity(), R.color.map_circle_fill_color))
					.strokeWidth(10f)
					.zIndex(150));
		} else {
			Log.e("NLPI_LOG", "addUserMarker #2 mUserMarker visible : " + mUserMarker.isVisible());
			mUserMarker.setPosition(latLng);
			mUserMarker.setRotation(lastLocation.getBearing());

			mUserAccuracyCircle.setCenter(latLng);
			mUserAccuracyCircle.setRadius(lastLocation.getAccuracy()/2);
		}

		float zoom = mMap.getCameraPosition().zoom;
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(latLng)
				.zoom(NLPIText.MAP_ZOOM_LEVEL)
				.bearing(mUserMarker.getRotation())
				.tilt(20)
				.build();
		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		cameraMoveTimes++;
	}

	/**
	 * Loads a floor plan by id after checking the network and the id; without network any progress
	 * dialog is dismissed and a message shown, and an empty id shows an error. Otherwise, once the
	 * map is ready, the floor becomes the guide's shown floor, written in the floor label, and gets
	 * its tiles, its exhibit markers and floor buttons, and the guide's route on that floor.
	 */
	private void fetchFloorPlan(String floorPlanId, final boolean isManualChanged, final String floorLevel) {
		if (!NetworkManager.getInstance().isNetworkAvailable(getActivity())) {
			DialogTools.getInstance().dismissProgress(getActivity());
			DialogTools.getInstance().showNoNetworkMessage(getActivity());
			return;
		}

		if (TextUtils.isEmpty(floorPlanId)) {
			DialogTools.getInstance().showErrorMessage(getActivity(), "Loading building map error", "There's no floor plan id !");
			return;
		}

		boolean isClearOverlays = true;
		// The overlays only need clearing when a different plan is requested; asking again for the
		// plan already shown leaves the flag false.
		OmniFloor currentOmniFloor = DataCacheManager.getInstance().getGuideCurrentShowFloor();
		if (currentOmniFloor != null) {
			if (currentOmniFloor != null && currentOmniFloor.getFloorPlanId() != null) {
				if (currentOmniFloor.getFloorPlanId().equals(floorPlanId)) {
					isClearOverlays = false;
				}
			}
		}

		// Before the map is ready nothing is shown, so the floor is not recorded as shown either.
		if (mMap != null) {
			// set show on which floor
			DataCacheManager.getInstance().setGuideCurrentShowFloor(new OmniFloor(floorLevel, floorPlanId));
			// Basement levels use B and others F: "-1" becomes "B1", "4" becomes "4F".
			mFloorLevelTV.setText(floorLevel.contains("-") ? floorLevel.replace("-", "B") : (floorLevel + "F"));
			mFloorLevelTV.setVisibility(View.VISIBLE);

			String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), floorPlanId);
			// A new plan replaces the building's tile overlay; the plan already shown keeps its tiles.
			if (isClearOverlays) {
				UrlTileProvider tileProvider = new UrlTileProvider(NLPIText.TILE_WIDTH, NLPIText.TILE_HEIGHT) {
					@Override
					public URL getTileUrl(int x, int y, int zoom) {
						String tileUrl = String.format(NetworkManager.getBaseUrl() + "map/tile/%s/%d/%d/%d.png", floorPlanId, zoom, x, y);
						if (!checkTileExists(x, y, zoom)) {
							return null;
						}

						try {
							return new URL(tileUrl);
						} catch (MalformedURLException e) {
							throw new AssertionError(e);
						}
					}
				};
				TileOverlay overlay;
				if (mTileOverlayMap == null) {
					mTileOverlayMap = new HashMap<>();
				} else {
					overlay = mTileOverlayMap.get(buildingId);
					if (overlay != null) {
						overlay.remove();
					}
				}
				overlay = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
				mTileOverlayMap.put(buildingId, overlay);
			}

			addPOIMarkers(buildingId, floorPlanId, floorLevel);
			startNavigation(mThemeGuide.getNaviInfo().getRoutes());
			showPolylineByFloorNumber(floorLevel);
		}
	}

	/**
	 * Centers the camera on the floor, replaces the exhibit markers with those whose floor number
	 * equals floorNumber, rebuilds the floor buttons for the whole building, and finally requests
	 * the text markers; nothing happens when the cache has no such floor.
	 */
	private void addPOIMarkers(String remoteBuildingId, String remoteFloorLevel, String floorNumber) {
		BuildingFloor buildingFloor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), remoteBuildingId, remoteFloorLevel);
		if (buildingFloor != null) {
			LatLng latLng = new LatLng(buildingFloor.getLatitude(), buildingFloor.getLongitude());
			mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, NLPIText.MAP_ZOOM_LEVEL));
			removePreviousMarkers(remoteBuildingId);

			// Exhibits are regrouped by getPOIs each time, so the order numbers on the markers are
			// recomputed for every floor change.
			for (POI exhibitPOI : getPOIs(mThemeGuide.getNaviInfo().getExhibits())) {
				if (exhibitPOI.getFloorNumber().equals(floorNumber)) {
					Marker marker = generateMarker(exhibitPOI.getName(),
							new LatLng(exhibitPOI.getLatitude(), exhibitPOI.getLongitude()),
							exhibitPOI.getGuideOrder(),
							exhibitPOI);
					mExhibitPOIMarkerList.add(marker);
				}
			}

			BuildingFloor[] floors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), remoteBuildingId);
			// Floor buttons are 35 dp squares with a 1 dp gray divider before every button except
			// the first.
			mFloorsLayout.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.getInstance().dpToIntPx(getActivity(), 35), Tools.getInstance().dpToIntPx(getActivity(), 35));
			LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(Tools.getInstance().dpToIntPx(getActivity(), 35), Tools.getInstance().dpToIntPx(getActivity(), 1));
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			for (int i = 0; i < floors.length; i++) {
				final BuildingFloor f = floors[i];

				String floorName = f.getName();
				// A floor named "-1" is shown as "B1"; every other name is shown as given.
				if (f.getName().equals("-1")) {
					floorName = "B1";
				}

				TextView floorTV = (TextView) inflater.inflate(R.layout.item_view_floor_selector_floor, null, false);
				floorTV.setLines(2);
				floorTV.setText(floorName);
				floorTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Floors without a plan id show an error that names the building and floor
						// instead of loading.
						if (!TextUtils.isEmpty(f.getFloorPlanId())) {
							fetchFloorPlan(f.getFloorPlanId(), false, f.getNumber());
							mFloorsLayout.setVisibility(View.GONE);
						} else {
							DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, "There's no building " + remoteBuildingId + "'s floor " + f.getName() + " map.");
						}
					}
				});

				if (i != 0) {
					View splitLineV = new View(getActivity());
					splitLineV.setBackgroundColor(Tools.getInstance().getColor(getActivity(), R.color.gray_e4));
					mFloorsLayout.addView(splitLineV, params1);
				}

				mFloorsLayout.addView(floorTV, params);
			}

			addZPOIMarkers(remoteBuildingId, remoteFloorLevel);
		}
	}

	/**
	 * Fetches each text image of the floor with Volley and adds a marker only when its bitmap
	 * arrives, so markers appear asynchronously and a failed download just logs its URL and leaves
	 * that POI without a marker.
	 */
	private void addZPOIMarkers(final String remoteBuildingId, final String remoteFloorLevel) {
		BuildingFloor buildingFloor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), remoteBuildingId, remoteFloorLevel);
		if (buildingFloor != null) {
			RequestQueue queue = NetworkManager.getInstance().getRequestQueue(getActivity());
			queue.cancelAll(TAG);
			List<Marker> previousZMarkers = DataCacheManager.getInstance().getZMarkerListByBuildingId(remoteBuildingId);
			if (previousZMarkers != null) {
				for (Marker previousZMarker : previousZMarkers) {
					previousZMarker.remove();
				}
				previousZMarkers.clear();
			}
			for (final POI zPoi : buildingFloor.getZPois()) {
				// Max width and height of 0 keep the image at its decoded size, and RGB_565 drops
				// the alpha channel.
				ImageRequest request = new ImageRequest(zPoi.getMapTextImageUrl(),
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap response) {
								Marker marker = mMap.addMarker(new MarkerOptions()
										.flat(false)
										.anchor(0.5f, 0.5f)
										.position(new LatLng(zPoi.getLatitude(), zPoi.getLongitude()))
										.icon(BitmapDescriptorFactory.fromBitmap(response))
										.zIndex(NLPIText.MARKER_Z_INDEX));
								// The POI tag lets refreshMapTextMarkers read its zoom range; the
								// marker is also saved per building in the cache, which is where
								// that method finds it.
								marker.setTag(zPoi);

								DataCacheManager.getInstance().setZMarkerByBuildingId(remoteBuildingId, marker);
							}
						}, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("NLPI_LOG", "onErrorResponse url : " + zPoi.getMapTextImageUrl());
					}
				});
				request.setTag(TAG);
				queue.add(request);
			}
		}
	}

	/**
	 * Shows a text marker only when the truncated zoom lies within its POI's inclusive min and max
	 * levels; for a range 18 to 20, zoom 17 and 21 hide it and 19 shows it. Markers without a POI
	 * tag or zoom data keep their current visibility.
	 */
	private void refreshMapTextMarkers(int zoomLevel) {
		OmniFloor currentOmniFloor = DataCacheManager.getInstance().getGuideCurrentShowFloor();
		if (currentOmniFloor != null) {
			String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), currentOmniFloor.getFloorPlanId());
			List<Marker> markers = DataCacheManager.getInstance().getZMarkerListByBuildingId(buildingId);
			if (markers != null) {
				for(Marker marker : markers) {
					POI zPoi = (POI) marker.getTag();
					if (zPoi != null) {
						if (zPoi.getZoomLevelData() != null) {
							int minLevel = zPoi.getZoomLevelData().getMinLevelInt();
							int maxLevel = zPoi.getZoomLevelData().getMaxLevelInt();

							marker.setVisible(!(zoomLevel < minLevel || zoomLevel > maxLevel));
						}
					}
				}
			}
		}
	}

	/**
	 * Renders the order number inside a filled circle view, turns it into a bitmap and uses it as
	 * a centered marker icon; the title is what lets showPOIInfo act on the marker, and the tag
	 * carries the POI.
	 */
	private <T> Marker generateMarker(String title, LatLng latLng, int order, T tag) {
		TextView orderTV = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_name_circle, null);
		orderTV.setText(order + "");
		orderTV.setBackgroundResource(R.drawable.solid_circle_olive_green);

		// Single-digit numbers get 14 dp side padding and longer ones 10 dp, to offset the wider
		// text.
		if (order < 10) {
			orderTV.setPadding(Tools.getInstance().dpToIntPx(mContext, 14),
					Tools.getInstance().dpToIntPx(mContext, 8),
					Tools.getInstance().dpToIntPx(mContext, 14),
					Tools.getInstance().dpToIntPx(mContext, 8));
		} else {
			orderTV.setPadding(Tools.getInstance().dpToIntPx(mContext, 10),
					Tools.getInstance().dpToIntPx(mContext, 8),
					Tools.getInstance().dpToIntPx(mContext, 10),
					Tools.getInstance().dpToIntPx(mContext, 8));
		}

		Bitmap orderIconBitmap = NameCircleViewMaker.getInstance().getBitmapFromView(orderTV);
		Marker marker = mMap.addMarker(new MarkerOptions()
				.flat(false)
				.title(title)
				.icon(BitmapDescriptorFactory.fromBitmap(orderIconBitmap))
				.anchor(0.5f, 0.5f)
				.position(latLng));
		marker.setTag(tag);
		return marker;
	}

	/**
	 * Groups exhibits by puid and numbers each group from 1 in order of first appearance; for
	 * puids A, B, A, C the orders are A=1, B=2, C=3 and the second A joins group A without an
	 * order of its own. One POI is built per group from its first exhibit.
	 */
	private List<POI> getPOIs(ThemeGuideExhibit[] exhibits) {
		List<POI> allExhibitsList = new ArrayList<>();
		Map<String, List<ThemeGuideExhibit>> exhibitsMap = new ArrayMap<>();
		int orderIndex = 0;
		for (ThemeGuideExhibit exhibit : exhibits) {
			if (exhibitsMap.containsKey(exhibit.getPuid())) {
				exhibitsMap.get(exhibit.getPuid()).add(exhibit);
			} else {
				List<ThemeGuideExhibit> exhibitList = new ArrayList<>();
				orderIndex++;
				exhibit.setGuideOrder(orderIndex);
				exhibitList.add(exhibit);
				exhibitsMap.put(exhibit.getPuid(), exhibitList);
			}
		}

		List<List<ThemeGuideExhibit>> exhibitMappingList = new ArrayList<>();
		// ArrayMap iterates by key hash, not insertion, so the returned list order may differ from
		// the input; the numbers on the markers come from the guide order, not from this position.
		for (List<ThemeGuideExhibit> exhibitList : exhibitsMap.values()) {
			exhibitMappingList.add(exhibitList);
		}

		for (int i = 0 ; i < exhibitMappingList.size(); i++) {
			List<ThemeGuideExhibit> exhibitList = exhibitMappingList.get(i);
			ThemeGuideExhibit exhibit = exhibitList.get(0);

			POI.Builder builder = new POI.Builder();
			// Every POI gets the fragment's own id, and the coordinates are parsed with
			// Double.parseDouble, which throws on a non-numeric string.
			builder.setId(getId())
					.setName(exhibit.getTitle())
					.setLat(Double.parseDouble(exhibit.getLat()))
					.setLng(Double.parseDouble(exhibit.getLng()))
					.setType("poi_type_guide_exhibit")
					.setIsExhibit(true)
					.setIsEntrance(false)
					.setIsDoor(false)
					.setGuideOrder(exhibit.getGuideOrder())
					.setFloorNumber(exhibit.getFloorNumber())
					.setExhibitContent(exhibit.getContent())
					.setExhibitImageURL(exhibit.getImageUrl());

			allExhibitsList.add(builder.build());
		}

		return allExhibitsList;
	}

	/**
	 * Removes every exhibit marker drawn by this fragment whatever the building id, and empties
	 * the list so the next floor starts clean.
	 */
	private void removePreviousMarkers(String remoteBuildingId) {
		for (Marker marker : mExhibitPOIMarkerList) {
			marker.remove();
		}
		mExhibitPOIMarkerList.clear();
	}

	/**
	 * Makes only the cached polylines stored under floorNumber (or floorNumber#n) visible and hides
	 * those of all other floors.
	 */
	private void showPolylineByFloorNumber(String floorNumber) {
		Map<String, Polyline> polylineMap = DataCacheManager.getInstance().getFloorPolylineMap();
		for(String floor : polylineMap.keySet()) {
			polylineMap.get(floor).setVisible(floor.split("#")[0].equals(floorNumber));
		}
	}

	/**
	 * Clears the cached polylines, arrow markers and route points, then splits the route into runs
	 * of consecutive points on the same floor and draws one polyline per run. For floors 1, 1, 2,
	 * 2 the run for floor 1 is drawn when the third point arrives, the list is reset to that
	 * point, and the run for floor 2 is drawn at the last point.
	 */
	private void startNavigation(ThemeGuideRoute[] routes) {
		DataCacheManager.getInstance().clearAllPolyline();
		DataCacheManager.getInstance().clearAllArrowMarkers();

		// The cached list itself is cleared and refilled, and the final list is stored back at the
		// end.
		List<LatLng> latLngList = DataCacheManager.getInstance().getCurrentRoutePointList();
		if (!latLngList.isEmpty()) {
			latLngList.clear();
		}

		ThemeGuideRoute previousPoint = null;
		int floorNumberIndex = 0;
		for (int i = 0; i < routes.length ; i++) {
			ThemeGuideRoute route = routes[i];
			LatLng point = new LatLng(Double.valueOf(route.getLat()), Double.valueOf(route.getLng()));
			if (previousPoint != null && !route.getFloorNumber().equals(previousPoint.getFloorNumber())) {
				// The segment counter wraps through mPolyLineColors by modulo so any number of
				// floor changes stays within the color array.
				int colorIndex = floorNumberIndex % mPolyLineColors.length;
				drawPolyline(previousPoint.getFloorNumber(), latLngList, colorIndex);
				latLngList.clear();
				floorNumberIndex++;

				latLngList.add(point);
			} else {
				latLngList.add(point);

				if (i == routes.length - 1) {
					int colorIndex = floorNumberIndex % mPolyLineColors.length;
					drawPolyline(route.getFloorNumber(), latLngList, colorIndex);
				}
			}

			previousPoint = route;
		}

		DataCacheManager.getInstance().setCurrentRoutePointList(latLngList);
	}

	/**
	 * Adds a 20-wide polyline at z-index 100, below the markers at 150, visible only when the
	 * shared current floor's level equals floorNumber; that floor must already be set. The
	 * polyline and points are cached by floor number; a later run on the same floor takes that
	 * entry and the earlier polyline moves to floorNumber#n. An empty list shows an error instead.
	 */
	private void drawPolyline(String floorNumber, List<LatLng> latLngList, int colorIndex) {
		PolylineOptions polylineOptions = null;
		if (!latLngList.isEmpty()) {
			polylineOptions = new PolylineOptions()
					.addAll(latLngList)
					.width(NLPIText.POLYLINE_WIDTH)
					.color(getResources().getColor(mPolyLineColors[colorIndex]));
		}

		if (polylineOptions != null) {
			Polyline polyline = mMap.addPolyline(polylineOptions);
			polyline.setZIndex(NLPIText.POLYLINE_Z_INDEX);

			boolean isVisible = DataCacheManager.getInstance().getGuideCurrentShowFloor().getFloorLevel().equals(floorNumber);
			polyline.setVisible(isVisible);

			Map<String, Polyline> polylineMap = DataCacheManager.getInstance().getFloorPolylineMap();
			Polyline previousPolyline = polylineMap.put(floorNumber, polyline);
			if (previousPolyline != null) {
				polylineMap.put(floorNumber + "#" + polylineMap.size(), previousPolyline);
			}
			DataCacheManager.getInstance().setFloorRoutePointsMap(floorNumber, latLngList);
		} else {
			DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, "There's no POI!");
		}
	}

	/**
	 * Untagged markers consume the click and open nothing; tagged ones fill the info sheet and
	 * return false, so the map's default click behavior still runs.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		Log.e("NLPI_LOG", "marker.getTag() == null ? " + (marker.getTag() == null));

		if (marker.getTag() == null) {
			return true;
		}

		POI POI = null;
		if (marker.getTag() instanceof  POI) {
			POI = (POI) marker.getTag();
		}

		showPOIInfo(marker);

		return false;
	}

	private void showPOIInfo(Marker marker) {
		Log.e("NLPI_LOG", "marker getTitle : " + marker.getTitle());
		// Only titled markers reach the sheet; the user marker has an empty title and text markers
		// none. The tag is cast to POI, which holds for exhibit markers built by generateMarker.
		if (!TextUtils.isEmpty(marker.getTitle())) {
			POI poi = (POI) marker.getTag();
			mCurrentSelectedPOI = poi;
			// Setting the peek height to the header height is what makes the collapsed sheet show
			// the header; collapseBottomSheet sets it back to 0.
			mBottomSheetBehavior.setPeekHeight(mPOIInfoHeaderLayout.getHeight());
			mPOIInfoHeaderLayout.requestLayout();

			NetworkManager.getInstance().setNetworkImage(getActivity(), mPOIInfoIconCNIV, poi.getUrlToPoisImage(), R.mipmap.poi_small_artwork, R.mipmap.poi_small_artwork);
			mPOIInfoTitleTV.setText(poi.getName());

			NetworkManager.getInstance().setNetworkImage(mContext, mPOIInfoPicNIV, poi.getExhibitImageURL());

			Log.e("NLPI_LOG", "poi.getExhibitContent(): " + poi.getExhibitContent());
			mPOIInfoContentTV.setText(poi.getExhibitContent());
		}
	}

	/**
	 * Binds the sheet's views and attaches the bottom sheet behavior of the parent FrameLayout, so
	 * the layout's parent must be a FrameLayout with that behavior.
	 */
	private void initPOIInfoView() {
		mPOIInfoLayout = (RelativeLayout) mView.findViewById(R.id.guide_map_fragment_view_poi_info);

		mPOIInfoPicNIV = (NetworkImageView) mPOIInfoLayout.findViewById(R.id.poi_info_view_niv);
		mPOIInfoContentTV = (TextView) mPOIInfoLayout.findViewById(R.id.poi_info_view_desc);

		mPOIInfoHeaderLayout = (RelativeLayout) mPOIInfoLayout.findViewById(R.id.poi_info_view_header);
		mPOIInfoHeaderArrowIV = (ImageView) mPOIInfoHeaderLayout.findViewById(R.id.item_poi_header_iv_arrow);

		mPOIInfoIconCNIV = (CircleNetworkImageView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_cniv);
		mPOIInfoTitleTV = (TextView) mPOIInfoLayout.findViewById(R.id.poi_info_header_view_tv_title);
		mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_tv_navi).setVisibility(View.GONE);

		mBottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) mPOIInfoLayout.getParent());
		mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
			@Override
			public void onStateChanged(View bottomSheetV, int state) {
				// The header arrow points up when expanded and down when collapsed; other states
				// leave it unchanged.
				if (state == BottomSheetBehavior.STATE_EXPANDED) {
					mPOIInfoLayout.requestLayout();
					mPOIInfoHeaderArrowIV.setRotation(180);
				} else if(state == BottomSheetBehavior.STATE_COLLAPSED) {
					mPOIInfoLayout.requestLayout();
					mPOIInfoHeaderArrowIV.setRotation(0);
				}
			}

			@Override
			public void onSlide(View bottomSheetV, float slideOffset) {
				if (mFABShouldSlide) {
					// A negative offset means the sheet is being dragged below its collapsed
					// height, which hides it by setting the peek to 0.
					if (slideOffset < 0) {
						mFABShouldSlide = false;
						collapseBottomSheet();
					}
				} else {
					if (slideOffset == 0) {
						int peekHeight = mBottomSheetBehavior.getPeekHeight();
						if (peekHeight == 0) {
							mFABShouldSlide = true;
						}
					}
				}
			}
		});
	}

	/**
	 * Hides the sheet by dropping the peek height to 0, stops any playing video, and forgets the
	 * remembered marker.
	 */
	private void collapseBottomSheet() {
		mBottomSheetBehavior.setPeekHeight(0);

		if (mPOIInfoVideoVV != null) {
			if (mPOIInfoVideoVV.isPlaying()) {
				mPOIInfoVideoVV.stopPlayback();
			}
		}

		if (mOriginalPOIMarker != null) {
			mOriginalPOIMarker = null;
		}
	}


	private void cancelPendingNetworkCalls() {
	}

	/**
	 * True for zoom levels 16 to 22 inclusive; x and y do not affect the result.
	 */
	private boolean checkTileExists(int x, int y, int zoom) {
		int minZoom = 16;
		int maxZoom = 22;

		return (zoom >= minZoom && zoom <= maxZoom);
	}

}
