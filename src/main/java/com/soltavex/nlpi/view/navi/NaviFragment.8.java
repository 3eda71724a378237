/*
 * Draws a navigation route on a Google map and prepares the turn-by-turn hints for it.
 * startNavigation takes a list of route points and splits it into one run per floor. Each run is
 * handed to drawPolyline, which stores the polyline and its points in the DataCacheManager
 * singleton, keyed by floor number. startNavigation then adds start and end markers and derives a
 * turn hint and icon for each point from the bearings of consecutive point triples. Finally it
 * places the camera and a heading marker, depending on whether the user is indoors in the
 * destination building. addArrowOnPolyline spaces arrow markers every 3 m along a floor's points,
 * using a bitmap that getArrowBitmap decodes once and then caches.
 */
package com.soltavex.nlpi.view.navi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.SphericalUtil;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.Tools;
import com.soltavex.nlpi.view.OmniEditText;
import java.util.ArrayList;
import java.util.List;

/**
 * Every drawing method below dereferences mMap, so the map must already be available before
 * startNavigation or any polyline or arrow method is called.
 */
public class NaviFragment extends Fragment implements
        OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {

    private GoogleMap mMap;
    private Circle mUserAccuracyCircle;
    private Marker mUserMarker;
    private ImageView pathIV;
    private ImageView accessibleIV;
    private OmniEditText mEditTextSearch;
    private Marker mNavigationMarkerForce;

    /**
     * All four entries are red, so every floor segment draws red; the index is taken modulo the
     * length, so a fifth floor segment gets index 4 % 4 = 0.
     */
    private int[] mPolyLineColors = new int[]{Color.RED, Color.RED, Color.RED, Color.RED};

    private Marker mNaviStartMarker;
    private Marker mNaviEndMarker;
    private Bitmap mArrowBitmap;
    private boolean mIsIndoor = false;
    /**
     * Starts true and is overwritten only when a book navigation route argument is present, so
     * without that argument the same-building check passes.
     */
    private boolean mIsInSameBuilding = true;

    private TextView mDirectionHintTV;
    private RelativeLayout mDirectionHintRL;
    /**
     * When true, startNavigation places mNavigationMarkerForce and points the camera at the start
     * of the last floor segment, and the user-following camera branch is skipped.
     */
    private boolean forceLockFloor;
    private Marker mNavigationMarker;
    private List<NavigationRoutePOI> mCurrentRouteList;
    List<NavigationRoutePOI> mCurrentNaviRoutes = null;
    /**
     * startNavigation only appends one line per turn decision to this text and never resets it.
     */
    String directionHint = "route:\n ";
    private ImageView mDirectionHintIV;
    private boolean isSameFloor;
    private String currentHint;
    private ImageView backToCurrentIV;
    private boolean autoCamera;
    private BuildingFloor groundFloor;
    /**
     * Holds the index returned by getListSegmentPosition for the user's current floor route.
     */
    private int listSegmentPosition;


    // -_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_-_

    private void startNavigation(List<NavigationRoutePOI> mCurrentRouteList) {
        // The list must hold at least two points: index 0 and the last index are always read, and
        // the heading branches read index 1.
        Log.e("NLPI_LOG","startNavigation");
        this.autoCamera = true;
        this.mCurrentRouteList = mCurrentRouteList;
        backToCurrentIV.setVisibility(View.VISIBLE);
        pathIV.setVisibility(View.VISIBLE);
        accessibleIV.setVisibility(View.VISIBLE);
        mDirectionHintRL.setVisibility(View.VISIBLE);
        mEditTextSearch.setVisibility(View.GONE);

        // Both caches are cleared before any drawPolyline call for this route, because
        // drawPolyline puts the new floor entries into the same DataCacheManager maps.
        DataCacheManager.getInstance().clearAllPolyline();
        DataCacheManager.getInstance().clearAllArrowMarkers();
        List<LatLng> subFloorRoutePointList = new ArrayList<>();
        // Advanced once per floor change, so consecutive floor segments get consecutive color
        // slots.
        int polylineColorIndex = 0;
        NavigationRoutePOI routePOI = null;
        NavigationRoutePOI lastRoutePOI = null;
        for (int i = 0; i < mCurrentRouteList.size(); i++) {
            // 依樓層分段，每一樓層各畫一條polyline
            routePOI = mCurrentRouteList.get(i);

            // Coordinates arrive as strings, and Double.valueOf throws NumberFormatException if
            // one is not numeric.
            LatLng point = new LatLng(Double.valueOf(routePOI.getLatitude()), Double.valueOf(routePOI.getLongitude()));
            // Trace for floors 1,1,2,2: points 0 and 1 are collected; at index 2 the floor
            // differs, so floor "1" is drawn with two points and the list restarts as [p2]; index
            // 3 is the last, so floor "2" is drawn with [p2, p3]. A final point that itself starts
            // a new floor takes this branch and is only added to the list.
            if (lastRoutePOI != null && !routePOI.getFloorNumber().equals(lastRoutePOI.getFloorNumber())) {
                // 樓層改變，畫出上一樓層的polyline
                drawPolyline(lastRoutePOI.getFloorNumber(), subFloorRoutePointList, polylineColorIndex % mPolyLineColors.length);
                // 繪出完畢後，清空集合，準備放入下一樓層的點
                subFloorRoutePointList.clear();
                // 先把切換到下一樓層的點放入下一樓層的集合中
                subFloorRoutePointList.add(point);
                // 順便更新顏色Index紀錄
                polylineColorIndex++;
            } else {
                subFloorRoutePointList.add(point);
                if (i == mCurrentRouteList.size() - 1) {
                    // 最後一段沒有後續的樓層變化，需在此畫出
                    drawPolyline(routePOI.getFloorNumber(), subFloorRoutePointList, polylineColorIndex % mPolyLineColors.length);
                }
            }
            // After the loop, subFloorRoutePointList still holds the last floor's points, which
            // the forceLockFloor block reads.
            lastRoutePOI = routePOI;
        }
        setNavigationMode(0);


        // min and max are the first and last route points, not numeric extremes.
        NavigationRoutePOI min = mCurrentRouteList.get(0);
        NavigationRoutePOI max = mCurrentRouteList.get(mCurrentRouteList.size() - 1);

        POI mainLibraryEntrancePOI = DataCacheManager.getInstance().getMainLibraryEntrancePOI(getActivity());
        int bearing = 0;
        // The start point is matched to the entrance by substring containment on the string
        // coordinates. For example, an entrance latitude printed as "25.03" matches a route
        // latitude "25.0312", so any route coordinate that begins with the entrance value counts.
        if (min.getLatitude().contains(String.valueOf(mainLibraryEntrancePOI.getLatitude()))
                && min.getLongitude().contains(String.valueOf(mainLibraryEntrancePOI.getLongitude()))) {
            // 起點為總館入口時，畫面反轉180度
            bearing = 180;
        }
        // The builder starts from the current camera position so that its tilt is kept, while
        // bearing, target and zoom are overridden.
        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition())
                .bearing(bearing)
                .target(min.getLocation())
                .zoom(21)
                .build()));

        // Start and end markers sit at zIndex 150, above the polylines at 100 and below the
        // navigation markers at 200. The POI tag lets marker callbacks recover the route point.
        mNaviStartMarker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_point))
                .position(min.getLocation())
                .zIndex(150));
        Log.e("NLPI_LOG", "mNaviStartMarker set tag firstRoutePOI == null : " + (min == null));
        mNaviStartMarker.setTag(min);

        mNaviEndMarker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_end_point))
                .position(max.getLocation())
                .zIndex(150));
        mNaviEndMarker.setTag(max);
        // The end marker is shown only when the route starts and ends on the same floor.
        mNaviEndMarker.setVisible(min.getFloorNumber().equals(max.getFloorNumber()));

        // 找轉彎點
        this.mCurrentNaviRoutes = mCurrentRouteList;

        // Each point i that has two successors gets a hint based on the bearing change at point
        // i+1. The hint text uses the distance from i to i+1.
        for (int i = 0; i < this.mCurrentNaviRoutes.size(); i++) {
            if (i + 2 < this.mCurrentNaviRoutes.size()) {

                double Alat = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLatitude());
                double Alng = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLongitude());

                double Blat = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLatitude());
                double Blng = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLongitude());

                double Clat = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 2).getLatitude());
                double Clng = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 2).getLongitude());

                //計算1->2方位角
                float da = Tools.getInstance().getBearing(Alat, Alng, Blat, Blng);
                //計算2->3方位角
                float dr = Tools.getInstance().getBearing(Blat, Blng, Clat, Clng);

                float distance = Tools.getInstance().getDistance(Alat, Alng, Blat, Blng);
                String dis = String.format(getString(R.string.meter), distance);

                // With angle = da - dr, the branches below give: |angle| < 10 means straight; 10
                // to 20 means a slight turn; 30 to 180 means a turn, with a negative angle turning
                // right; above 180 the sides swap to handle wrap-around. For example, da = 10 and
                // dr = 350 give -340, which is read as a left turn. Exactly 10, 20 to 30, and
                // exactly 180 fall through to the straight case.
                float angle = da - dr;
                float f = Math.abs(angle);

                if (f < 10) {
                    this.directionHint += "直行:" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
                } else if (angle < 0 && f < 20 && f > 10) {
                    this.directionHint += "微向右:" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_right_front);
                } else if (angle > 0 && f < 20 && f > 10) {
                    this.directionHint += "微向左" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_left_front);
                } else if (angle < 0 && f > 30 && f < 180) {
                    this.directionHint += "右轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_right));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_right);
                } else if (angle > 0 && f > 30 && f < 180) {
                    this.directionHint += "左轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_left));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_left);
                } else if (angle < 0 && f > 180) {
                    this.directionHint += "左轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_left));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_left);
                } else if (angle > 0 && f > 180) {
                    this.directionHint += "右轉" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(dis + getString(R.string.string_turn_right));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_turn_right);
                } else {
                    this.directionHint += "直行:" + dis + "\n ";
                    this.mCurrentNaviRoutes.get(i).setTurnHint(getString(R.string.string_follow_the_path));
                    this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
                }

            }
            // This runs for the second-to-last point and gives it the arrival hint with the
            // remaining distance. For a route of five points, points 0 to 2 get turn hints, point
            // 3 gets the arrival hint, and point 4 gets no hint. For a two-point route, only point
            // 0 is set.
            if (i + 2 == this.mCurrentNaviRoutes.size()) {
                double Alat1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLatitude());
                double Alng1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i).getLongitude());
                double Blat1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLatitude());
                double Blng1 = Double.parseDouble(this.mCurrentNaviRoutes.get(i + 1).getLongitude());
                float distance = Tools.getInstance().getDistance(Alat1, Alng1, Blat1, Blng1);
                String dis = String.format("%.1f", distance) + " m";

                this.mCurrentNaviRoutes.get(i).setTurnHint("沿著路線行走\n" + dis + "抵達終點");
                this.mCurrentNaviRoutes.get(i).setTurnImg(R.drawable.ic_straight_icon_stright);
            }
        }

        // The banner starts with point 0's hint. That hint is always set, because point 0 is
        // either a turn point or, on a two-point route, the arrival point.
        mDirectionHintTV.setText(this.mCurrentNaviRoutes.get(0).getTurnHint());
        mDirectionHintIV.setImageResource(this.mCurrentNaviRoutes.get(0).getTurnImg());
        currentHint = this.mCurrentNaviRoutes.get(0).getTurnHint();

        Log.e("NLPI_LOG", "forceLockFloor" + forceLockFloor);
        if (forceLockFloor) {
            // SphericalUtil.computeHeading returns degrees in [-180, 180), which the marker
            // rotation and camera bearing both accept. This needs at least two points in the last
            // floor segment.
            float  heading = (float) SphericalUtil.computeHeading(new LatLng(subFloorRoutePointList.get(0).latitude, subFloorRoutePointList.get(0).longitude), new LatLng(subFloorRoutePointList.get(1).latitude, subFloorRoutePointList.get(1).longitude));
            Log.e("NLPI_LOG", "heading" + heading);
            mNavigationMarkerForce = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(subFloorRoutePointList.get(0).latitude, subFloorRoutePointList.get(0).longitude))
                    .rotation(heading)
                    .flat(true)
                    .zIndex(200)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
            mNavigationMarkerForce.setVisible(true);
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(mMap.getCameraPosition())
                    .bearing(heading)
                    .target(new LatLng(subFloorRoutePointList.get(0).latitude, subFloorRoutePointList.get(0).longitude))
                    .zoom(21)
                    .build()));
        }

        // The building check, the camera placement and the heading-marker logic all run only when
        // the cache has a route point list for the user's current floor.
        List<LatLng> userCurrentFloorRoutePointList = DataCacheManager.getInstance().getUserCurrentFloorRoutePointList(getActivity());
        if (userCurrentFloorRoutePointList != null) {
            // 確認是否為同一棟建築物
            if(getArguments().containsKey("arg_key_book_navigation_route")){
                BookNavigationRoute navigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");

                String destBid = "" + navigationRoute.getBuildingId();
                mIsInSameBuilding = DataCacheManager.getInstance().isInSameBuilding(getActivity(), destBid);

                List<BuildingFloor> floorList = DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), destBid);

                for (BuildingFloor floor : floorList){
                    if (floor.getNumber().equals("1")){
                        groundFloor = floor;
                    }
                }
            }


            Log.e("NLPI_LOG", "mIsIndoor" + mIsIndoor);
            String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            // The camera follows the user only when the user is in the same building, indoors, not
            // on either of the two listed floor plan ids, and the floor is not force-locked.
            if (mIsInSameBuilding &&
                    mIsIndoor
                    && !floorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !floorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2") && !forceLockFloor) {

                // The segment index is computed before the camera moves. The camera first centers
                // on the user marker, at that marker's rotation, and then moveCameraByUserLocation
                // runs with the same point list.
                listSegmentPosition = getListSegmentPosition(userCurrentFloorRoutePointList);
                LatLng latLng = mUserMarker.getPosition();
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(21)
                        .bearing(mUserMarker.getRotation())
                        .build();
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                moveCameraByUserLocation(userCurrentFloorRoutePointList);

            } else {
                // Otherwise a heading marker is placed at the route start, rotated toward the
                // second point; an existing marker is moved and rotated instead of being added
                // again.
                float heading = (float) SphericalUtil.computeHeading(new LatLng(Double.valueOf(this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(0).getLongitude())), new LatLng(Double.valueOf(this.mCurrentRouteList.get(1).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(1).getLongitude())));
                Log.e("NLPI_LOG", "isSameFloor" + isSameFloor);
                if (mNavigationMarker == null) {
                    mNavigationMarker = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(0).getLongitude())))
                            .rotation(heading)
                            .flat(true)
                            .zIndex(200)
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
                    mNavigationMarker.setVisible(isSameFloor);
                } else {
                    mNavigationMarker.setPosition(new LatLng(Double.valueOf(this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(this.mCurrentRouteList.get(0).getLongitude())));
                    mNavigationMarker.setRotation(heading);
                    mNavigationMarker.setVisible(isSameFloor);
                }
                // The listener reads groundFloor when it is clicked, not when it is set, so the
                // floor found in the argument branch must be non-null by then.
                backToCurrentIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");

                        float heading = (float) SphericalUtil.computeHeading(new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLongitude())), new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(1).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(1).getLongitude())));
                        // A new navigation marker is added on every click, using the same start
                        // position and heading as the non-follow branch above.
                        mNavigationMarker = null;
                        mNavigationMarker = mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLongitude())))
                                .rotation(heading)
                                .flat(true)
                                .zIndex(200)
                                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_navigation_start)));
                        mNavigationMarker.setVisible(isSameFloor);
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLatitude()), Double.valueOf(NaviFragment.this.mCurrentRouteList.get(0).getLongitude())))
                                .zoom(21)
                                .bearing(0)
                                .build();
                        // The no-argument Handler posts to the looper of the click thread. The
                        // camera move therefore runs 1000 ms after fetchFloorPlan is called, not
                        // immediately. Its bearing is 0, unlike the marker's rotation.
                        Handler handler = new Handler();

                        //Handler.postDelayed()延遲一秒執行
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                //延遲的時間到了之後才執行
                                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                            }
                        }, 1000);
                        // Camera following is turned back on after the user returns to the route
                        // start.
                        autoCamera = true;
                    }
                });
            }
        }
        // The user marker and accuracy circle are hidden while navigating; the circle is assumed
        // non-null whenever the marker is.
        if (mUserMarker != null) {
            mUserMarker.setVisible(false);
            mUserAccuracyCircle.setVisible(false);
        }
    }

    /**
     * Always uses the start-point icon at zIndex 150 and tags the marker with the given route
     * point, like the start marker in startNavigation.
     */
    private void addNaviStartOrEndMarker(Marker marker, NavigationRoutePOI min) {

        marker = mMap.addMarker(new MarkerOptions()
                .flat(false)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_start_point))
                .position(min.getLocation())
                .zIndex(150));
        marker.setTag(min);
    }

    /**
     * key is a floor number; the polyline is shown only when it equals the level of the floor
     * currently displayed.
     */
    private void drawPolyline(String key, List<LatLng> linePoints, int polylineColorIndex) {
        Log.e("NLPI_LOG", "drawPolyline" + linePoints.size());
        PolylineOptions polylineOptions = null;
        // An empty point list builds no options, and the error dialog is shown instead of drawing
        // anything.
        if (!linePoints.isEmpty()) {
            polylineOptions = new PolylineOptions()
                    .addAll(linePoints)
                    .width(20)
                    .color(mPolyLineColors[polylineColorIndex]);
        }

        if (polylineOptions != null) {
            Polyline polyline = mMap.addPolyline(polylineOptions);
            // zIndex 100 keeps the route line beneath the arrow, start, end and navigation
            // markers.
            polyline.setZIndex(100);
            polyline.setVisible(DataCacheManager.getInstance().getCurrentShowFloor().getFloorLevel().equals(key));
            Log.e("NLPI_LOG", "drawPolyline floorNumber : " + key + ", polyline : " + polyline);
            // Entries are stored per floor key, so a second polyline drawn for the same floor
            // replaces the earlier entry in both maps.
            DataCacheManager.getInstance().getFloorPolylineMap().put(key, polyline);
            DataCacheManager.getInstance().setFloorRoutePointsMap(key, linePoints);
        } else {
            DialogTools.getInstance().showErrorMessage(getActivity(), R.string.error_dialog_title_text_normal, "There's no POI!");
        }
    }

    /**
     * Each leg between consecutive points gets round(distance / 3) arrows, starting at the leg's
     * start and spaced 3 m apart along its heading. A 10 m leg gives round(3.33) = 3 arrows, at 0,
     * 3 and 6 m; a leg under 1.5 m gets none.
     */
    private void addArrowOnPolyline(List<LatLng> polylineRoutePoints, String floorNumber) {
        List<Marker> arrowMarker = new ArrayList<>();
        LatLng preRoutePoint = null;
        for (LatLng latLng : polylineRoutePoints) {
            if (preRoutePoint != null) {
                double totalDistance = SphericalUtil.computeDistanceBetween(preRoutePoint, latLng);
                double interval = 3;
                final int arrowCount = (int) Math.round(totalDistance / interval);
                float heading = (float) SphericalUtil.computeHeading(preRoutePoint, latLng);
                for (int i = 0; i < arrowCount; i++) {
                    double intervalTimes = i * interval;
                    LatLng offsetPoint = SphericalUtil.computeOffset(preRoutePoint, intervalTimes, heading);
                    Marker marker = mMap.addMarker(new MarkerOptions()
                            .flat(true)
                            .icon(BitmapDescriptorFactory.fromBitmap(getArrowBitmap()))
                            .position(offsetPoint)
                            .rotation(heading)
                            .zIndex(150));
                    // Arrows follow the same visibility rule as the polylines: they are shown only
                    // when the displayed floor level equals floorNumber.
                    marker.setVisible(DataCacheManager.getInstance().getCurrentShowFloor().getFloorLevel().equals(floorNumber));
                    arrowMarker.add(marker);
                }
            }
            preRoutePoint = latLng;
        }
        // The whole list for the floor is stored at once, after all legs are processed.
        DataCacheManager.getInstance().setFloorArrowMarkersMap(floorNumber, arrowMarker);
    }

    /**
     * The first call decodes the bitmap and caches it in mArrowBitmap; later calls return the same
     * instance.
     */
    private Bitmap getArrowBitmap() {
        if (mArrowBitmap == null) {
            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // A bounds-only decode reads the width and height without allocating pixels, so the
            // sample size can be chosen before the real decode.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), R.mipmap.icon_arrow_black, options);

            // Calculate sample size
            final int inSampleSize = options.outWidth != 20 || options.outHeight != 20
                    ? (int) Math.ceil(options.outHeight / 20.0f)
                    : 1;
            final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize = inSampleSize;

            mArrowBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_arrow_black, decodeOptions);
        }
        return mArrowBitmap;
    }

    // 從路線終點往回累加距離，回傳累計距離達 5 公尺時的點索引
    private int getListSegmentPosition(List<LatLng> routePoints) {
        // The walk starts at the last point. An empty list returns -1, and a single point returns
        // 0.
        int position = routePoints.size() - 1;
        float lastDistance = 0;
        for (; position > 0; position--) {
            double latitude = routePoints.get(position).latitude;
            double longitude = routePoints.get(position).longitude;
            int prePosition = position - 1;
            float distance = getDistance(latitude, longitude, routePoints.get(prePosition).latitude, routePoints.get(prePosition).longitude);
            // The check runs before the current leg is added. For example, with five points 3 m
            // apart, the accumulated distance is 3 and then 6, and the walk stops at index 2,
            // which lies 6 m from the end. A route shorter than 5 m returns 0.
            if (!(lastDistance < 5)) {
                break;
            }
            lastDistance += distance;
        }
        Log.e("NLPI_LOG", "lastDistance" + lastDistance);
        return position;
    }
}
