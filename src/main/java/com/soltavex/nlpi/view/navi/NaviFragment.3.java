/*
 * Drives a map screen: initView binds the map fragment, floating buttons and a bottom-sheet POI
 * panel, the map is requested asynchronously once, and floor plans are loaded by passing a floor
 * plan id and level to fetchFloorPlan from several entry points (current position, fly button,
 * search result, building floor lookup). Shared fields such as mMap, mLastLocation, groundFloor
 * and itemList are filled on one path and read on others, so handlers return early or rely on
 * those fields being set first. Delayed Handler posts give a floor plan load time before the
 * camera moves or a searched POI is selected.
 */
package com.soltavex.nlpi.view.navi;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.VRGuideActivity;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.Exhibit;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.OmniEditText;
import com.soltavex.nlpi.view.items.OmniClusterItem;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NaviFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {

  /**
   * Fixed coordinate that the fly button centers the camera on at zoom 21.
   */
  static final LatLng NLPI_LOCATION = new LatLng(24.127453459245, 120.67094139755);

  /**
   * Building id used by the fly button to look up floors; it is public and not final, so any
   * caller can reassign it.
   */
  public String BUILDING_ID = "4";

  private EventBus mEventBus;
  private SupportMapFragment mMapFragment;
  private GoogleMap mMap;

  private View mView;
  private Location mLastLocation;
  private ImageView mFlyIV;
  private RelativeLayout mPOIInfoLayout;
  private RelativeLayout mPOIInfoHeaderLayout;
  private NetworkImageView mPOIInfoPicNIV;
  private TextView mPOIInfoContentTV;
  private CircleNetworkImageView mPOIInfoIconCNIV;
  private ImageView mPOIInfoHeaderArrowIV;
  private LinearLayout mFloorsLayout;
  private List<OmniClusterItem> itemList;
  private TextView mPOIInfoTitleTV;

  /**
   * Guards getMapAsync so it is requested once; it turns true before the callback arrives, so true
   * does not mean mMap is set.
   */
  private boolean mIsMapInited = false;
  /**
   * Read by the current-position button to choose between the ground floor and the user's current
   * floor.
   */
  private boolean mIsIndoor = false;

  private OmniEditText mEditTextSearch;
  /**
   * Lets onActivityResult match results coming back from the search screen.
   */
  private int REQUEST_CODE = 1;
  private Exhibit mExhibit;

  private BottomSheetBehavior mBottomSheetBehavior;
  private String emergencyType;
  private boolean isSearchPOI = false;
  /**
   * Cached by the fly button when it finds level "1"; the current-position button loads it when
   * outdoors.
   */
  private BuildingFloor groundFloor;

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // routing

  private void getReRouteNavigationData() {
    // Keys are checked in this fixed order, so when several are present only the first match is
    // routed; with none of them the default navigation data is fetched. The emergency branch
    // passes the emergencyType field, not the argument value.
    if (getArguments().containsKey("arg_key_emergency_type")) {
      getEmergencyRoute(emergencyType);
    } else if (getArguments().containsKey("arg_key_notification_poi_id")) {
      getNotificationRoute();
    } else if (getArguments().containsKey("arg_key_bookshelf_poi_id")) {
      getBookShelfRoute();
    } else if (getArguments().containsKey("arg_key_mission_id")) {
      getMissionRoute();
    } else if (getArguments().containsKey("arg_key_book_navigation_route")) {
      getBookNavigationRoute();
    } else if (getArguments().containsKey("arg_key_car_routes")) {
      getCarFindRoute();
    } else {
      getNavigationData();
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // search

  private void startSearchActivity() {
    Intent intent = new Intent();
    // The trimmed search box text is handed to the search screen as the "keyword" extra.
    intent.putExtra("keyword", mEditTextSearch.getText().toString().trim());
    intent.setClass(getActivity(), PoiSearchActivity.class);
    startActivityForResult(intent, REQUEST_CODE);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only confirmed results from this fragment's own search request are handled; a cancelled
    // search changes nothing.
    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      isSearchPOI = true;
      final POI poi = (POI) data.getExtras().get("selectedPOI");
      // The selected POI's floor is resolved from its id through the cache, and that floor's plan
      // and level are loaded.
      BuildingFloor buildingFloor = DataCacheManager.getInstance().getSearchFloorPlanId(getActivity(), poi.getId());
      fetchFloorPlan(buildingFloor.getFloorPlanId(), false, buildingFloor.getNumber());

      // select the searched POI once the floor plan items have been loaded
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          // The first item whose POI id matches wins and the loop stops; when nothing matches, no
          // POI is selected.
          for (OmniClusterItem item : itemList) {
            if (item.getPOI().getId() == poi.getId()) {
              updateSelectedPOI(item);
              break;
            }
          }
        }
      }, 3000);
    }
  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // view

  private void initView() {

    // The map fragment comes from the child fragment manager; showUserPosition later calls
    // getMapAsync on it.
    mMapFragment = (SupportMapFragment) getChildFragmentManager()
        .findFragmentById(R.id.map_content_view_map);

    // current position
    mView.findViewById(R.id.map_content_view_fab_current_position).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The button does nothing until both a map and a location fix exist.
        if (mMap == null || mLastLocation == null) {
          return;
        }
        final LatLng current = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
        addUserMarker(current, mLastLocation);
        String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();

        // Outdoors, or on either of the two listed floor plans, the ground floor is loaded at
        // level "1" instead of the user's floor plan.
        if (!mIsIndoor || floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
            || floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
          fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");
        } else {
          fetchFloorPlan(DataCacheManager.getInstance().getUserCurrentFloorPlanId(), false,
              DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()));
        }

        // The camera move is posted 1000 ms later instead of running at once, zooming to 21 on the
        // position captured in current.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 21f));
          }
        }, 1000);
      }
    });

    // floor selector
    mFloorsLayout = (LinearLayout) mView.findViewById(R.id.map_content_view_ll_floors);
    mView.findViewById(R.id.map_content_view_fab_floors_selector).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // isShown is also false when an ancestor is hidden, in which case a click makes the floor
        // list visible rather than hiding it.
        mFloorsLayout.setVisibility(mFloorsLayout.isShown() ? View.GONE : View.VISIBLE);
      }
    });

    // fly to NLPI
    mFlyIV = (ImageView) mView.findViewById(R.id.map_content_view_iv_fly);
    mFlyIV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (mMap == null) return;
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(NLPI_LOCATION, 21f));
        // Scans the floors of BUILDING_ID for number "1" and caches it; when none matches,
        // groundFloor keeps whatever value it had before.
        for (BuildingFloor buildingFloor : DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), BUILDING_ID)) {
          if (buildingFloor.getNumber().equals("1")) {
            groundFloor = buildingFloor;
            break;
          }
        }
        // Loads only when a ground floor is known; this is the one caller shown that passes true
        // as the second argument.
        if (groundFloor != null) {
          fetchFloorPlan(groundFloor.getFloorPlanId(), true, "1");
        }
      }
    });

    initPOIInfoView();
  }

  private void initPOIInfoView() {
    mPOIInfoLayout = (RelativeLayout) mView.findViewById(R.id.located_navi_fragment_view_poi_info);
    mPOIInfoPicNIV = (NetworkImageView) mPOIInfoLayout.findViewById(R.id.poi_info_view_niv);
    mPOIInfoContentTV = (TextView) mPOIInfoLayout.findViewById(R.id.poi_info_view_desc);

    mPOIInfoHeaderLayout = (RelativeLayout) mPOIInfoLayout.findViewById(R.id.poi_info_view_header);
    mPOIInfoHeaderArrowIV = (ImageView) mPOIInfoLayout.findViewById(R.id.item_poi_header_iv_arrow);
    mPOIInfoHeaderArrowIV.setVisibility(View.GONE);
    mPOIInfoIconCNIV = (CircleNetworkImageView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_cniv);
    mPOIInfoTitleTV = (TextView) mPOIInfoLayout.findViewById(R.id.poi_info_header_view_tv_title);
    TextView mPOIInfoNavigationTV = (TextView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_tv_navi);
    mPOIInfoNavigationTV.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Starts getNavigationData directly, bypassing the argument-based dispatch in
        // getReRouteNavigationData.
        getNavigationData();
      }
    });

    ImageView imageViewVR = (ImageView) mPOIInfoHeaderLayout.findViewById(R.id.poi_info_header_view_tv_vr);
    // The VR icon is made visible only when the guide exhibit argument is present and the
    // exhibit's VR url is non-empty; otherwise it keeps its layout visibility.
    if (getArguments().containsKey("arg_key_guide_exhibit")) {
      if (mExhibit.getVr_url().length() != 0) {
        imageViewVR.setVisibility(View.VISIBLE);
      }
    }

    // The click listener is attached whether or not the icon was made visible.
    imageViewVR.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getActivity(), VRGuideActivity.class);
        intent.putExtra("arg_key_vr_url", mExhibit.getVr_url());
        startActivity(intent);
      }
    });

    // The bottom sheet behavior belongs to the info layout's parent, so that parent must be a
    // FrameLayout for the cast to succeed.
    mBottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) mPOIInfoLayout.getParent());
    if (getArguments().containsKey("arg_key_guide_exhibit")) {
      // In exhibit guide mode the sheet cannot be swiped away.
      mBottomSheetBehavior.setHideable(false);
    }
    mBottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
      @Override
      public void onStateChanged(@NonNull View bottomSheet, int newState) {
        // Expanded and collapsed states both re-layout the info panel; other states are ignored.
        if (newState == BottomSheetBehavior.STATE_EXPANDED) {
          mPOIInfoLayout.requestLayout();
        } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
          mPOIInfoLayout.requestLayout();
        }
      }

      @Override
      public void onSlide(@NonNull View bottomSheet, float slideOffset) {

      }
    });

  }

  ////////////////////////////////////////////////////////////////////////////////////////////////
  // map

  private void showUserPosition() {
    // check google map
    if (!mIsMapInited) {
      // The flag is set before the asynchronous request, so repeated calls never request the map
      // again; onMapReady arrives later through this fragment.
      mIsMapInited = true;
      mMapFragment.getMapAsync(this);
    }

    // A marker is added on every call, even before the map is ready; mLastLocation must already be
    // set.
    LatLng latLng = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
    addUserMarker(latLng, mLastLocation);
  }

  private void checkMapInit() {
    if (!mIsMapInited) {
      // Posts an OmniEvent with code 21 and an empty string when the map has not been requested
      // yet; nothing is posted afterwards.
      mEventBus.post(new OmniEvent(21, ""));
    }
  }

  /**
   * Shortcut for level "1" with isFirstFetch defaulting to false.
   */
  private void showFirstFloorLevelTileByBuildingId(String buildingId) {
    showFloorTileByBuildingIdAndFloorLevel(buildingId, "1");
  }

  private void showFirstFloorLevelTileByBuildingId(String buildingId, boolean isFirstFetch) {
    showFloorTileByBuildingIdAndFloorLevel(buildingId, "1", isFirstFetch);
  }

  private void showFloorTileByBuildingIdAndFloorLevel(String buildingId, String floorLevel) {
    showFloorTileByBuildingIdAndFloorLevel(buildingId, floorLevel, false);
  }

  private void showFloorTileByBuildingIdAndFloorLevel(String buildingId, String floorLevel, boolean isFirstFetch) {
    // Does nothing until the map is ready.
    if (mMap == null) return;
    BuildingFloor[] buildingFloors = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId);
    BuildingFloor buildingFloor = null;
    // Matching is exact string equality on the floor number, so "1" does not match "01"; when no
    // floor matches, nothing is loaded.
    for (BuildingFloor temp : buildingFloors) {
      if (temp.getNumber().equals(floorLevel)) {
        buildingFloor = temp;
        break;
      }
    }
    if (buildingFloor != null) {
      // Forwards isFirstFetch through the four-argument fetchFloorPlan overload.
      fetchFloorPlan(buildingFloor.getFloorPlanId(), false, isFirstFetch, buildingFloor.getNumber());
    }
  }
}
