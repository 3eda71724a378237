/*
 * Tracks the user's position against a navigation polyline on a Google Map and drives the
 * on-screen guidance from that position. moveCameraByUserLocation snaps the user marker to the
 * nearest point on the current floor's route and places or rotates a navigation arrow there. It
 * then updates the camera, records samples, shows turn hints and watches for leaving the route,
 * arriving, reaching a bookshelf or needing a floor change. The floor, route and flag fields are
 * shared state that this method reads and sets, so later calls behave differently once a prompt
 * has been shown. The two getDistance overloads return metres for points up to 1000 metres apart.
 */
package com.soltavex.nlpi.view.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.tool.Tools;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class NaviFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnInfoWindowCloseListener {

    /**
     * Route points that carry turn hints; each call scans all of them for one lying near the
     * snapped position.
     */
    List<NavigationRoutePOI> mCurrentNaviRoutes = null;
    /**
     * Whole navigation route; its last element is taken as the final destination for the distance,
     * floor-number and arrival checks.
     */
    private List<NavigationRoutePOI> mCurrentRouteList;
  
    private boolean mIsIndoor = false;
    private BuildingFloor groundFloor;
    private Marker mUserMarker;
    private Marker mNavigationMarker;
    private GoogleMap mMap;
    private NavigationType mNavigationType;
    
    private boolean levelChangeConfirm = false; // true once the floor-change prompt has been shown
    private boolean startRecordFlag = false;
    /**
     * Rows of five strings: snapped latitude, snapped longitude, user latitude, user longitude and
     * the distance text between them; appended only while startRecordFlag is true.
     */
    private List<String[]> recordData = new ArrayList<>();
    private boolean showBookShelf = true;
    /**
     * The floor-change check only fires when the route point count on this floor is at least this
     * value.
     */
    private int listSegmentPosition;
    /**
     * Compared with currentFloorNumber and with the destination floor number to decide whether to
     * prompt a floor change or arrival.
     */
    private int userFloorNumber;
    private int currentFloorNumber;
    private ImageView backToCurrentIV;
    /**
     * Visibility applied to the navigation arrow each time it is placed or moved.
     */
    private boolean isSameFloor;
    /**
     * Gates the off-route dialog; it is cleared as soon as that dialog is shown or declined, so
     * the dialog appears at most once until this is set true again.
     */
    private boolean reRoute;
    /**
     * When true, every position update recentres the camera on the user; clicking backToCurrentIV
     * turns it on.
     */
    private boolean autoCamera;
    /**
     * Set, together with forceLockPlanId, when the user accepts the go-to-floor prompt and the
     * target floor is found.
     */
    private boolean forceLockFloor;
    private String forceLockPlanId;
    /**
     * Incremented on every update that found a snapped point.
     */
    int cameraMoveTimes;
    private LatLng lastPointOnRoute; //上一個紀錄的點
    private TextView mDirectionHintTV;
    private ImageView mDirectionHintIV;
    /**
     * Turn hint text last matched by a nearby turn point.
     */
    private String currentHint;

    /**
     * The floor-change search and its dialog are posted here, so it must be created before the
     * first position update.
     */
    private Handler mHandler;

    /**
     * Both times are epoch milliseconds; a startAwayTime of 0 means the user is not currently off
     * the route.
     */
    private Long currentTime = 0L;
    private Long startAwayTime = 0L;

    /**
     * Finds the point on the polyline nearest the user by testing each segment between consecutive
     * points, then uses it for marker, camera and guidance updates. With a null list or user
     * marker it does nothing; with fewer than two points no segment exists and it returns early.
     */
    private void moveCameraByUserLocation(List<LatLng> pointList) {
        Log.e("NLPI_LOG", "moveCameraByUserLocation");
        Log.e("NLPI_LOG", "listSegmentPosition" + listSegmentPosition);
        //取得最近的routePoint位置
        if (pointList != null && mUserMarker != null) {
            LatLng userLocation = mUserMarker.getPosition();
            // After the loop this equals pointList.size(), which is what the listSegmentPosition
            // check later compares.
            int pointListCnt = 0;
            LatLng p0 = null;
            LatLng closestPoint = null;
            // -1 marks that no segment has been measured yet; the closest distance is in raw
            // coordinate units, since longitude and latitude are used directly as x and y.
            double closestDistance = -1;
            double brng = -1;
            // Each pass pairs the previous point p0 with p, so the first point only seeds p0.
            for (LatLng p : pointList) {
                Log.e("NLPI_LOG", "point" + p.latitude + p.longitude);
                if (p0 != null) {
                    double x0 = userLocation.longitude, y0 = userLocation.latitude;
                    double x1 = p0.longitude, y1 = p0.latitude;
                    double x2 = p.longitude, y2 = p.latitude;
                    double A = x0 - x1;
                    double B = y0 - y1;
                    double C = x2 - x1;
                    double D = y2 - y1;

                    // param is where the user's projection falls along the segment: 0 at p0 and 1
                    // at p. Example: p0 (0,0), p (2,0), user (1,1) gives dot 2, len_sq 4 and param
                    // 0.5.
                    double dot = A * C + B * D;
                    double len_sq = C * C + D * D;
                    // Two identical consecutive points make len_sq zero and param NaN; both
                    // comparisons below are then false, so the end-point branch handles that case.
                    double param = dot / len_sq;

                    double xx, yy, distance;
                    // Projection lands on the segment, so the snapped point is the foot of the
                    // perpendicular. In the example, xx=1 and yy=0, and num=-2 gives |-2/4|*2 = 1.
                    if ((param >= 0 && param <= 1)) {
                        xx = x1 + param * C;
                        yy = y1 + param * D;
                        double num = ((y1 - y0) * (x2 - x1) - (x1 - x0) * (y2 - y1));
                        // Dividing the cross product by len_sq and multiplying by its root gives
                        // |cross| divided by the segment length, which is the perpendicular
                        // distance.
                        distance = Math.abs( num / len_sq);
                        distance = distance * Math.sqrt(len_sq);
                    } else {
                        // Projection falls outside the segment: use the nearer end point
                        double distSqToStart = A * A + B * B;
                        // Example: user (3,1) on segment (0,0) to (2,0) gives param 1.5, distance
                        // squared 10 to the start and 2 to the end, so it snaps to (2,0) at
                        // distance √2.
                        double distSqToEnd = (x0 - x2) * (x0 - x2) + (y0 - y2) * (y0 - y2);
                        // On a tie, including a zero-length segment, the end point p is chosen.
                        if (distSqToStart < distSqToEnd) {
                            xx = x1;
                            yy = y1;
                            distance = Math.sqrt(distSqToStart);
                        } else {
                            xx = x2;
                            yy = y2;
                            distance = Math.sqrt(distSqToEnd);
                        }
                    }

                    // Strict comparison keeps the earlier segment on ties; the heading is taken
                    // only from the winning segment, so the arrow points along the closest
                    // segment.
                    if (closestDistance == -1 || closestDistance > distance) {
                        Log.e("NLPI_LOG", "pointListCnt" + pointListCnt);
                        closestDistance = distance;
                        closestPoint = new LatLng(yy, xx);
                        Log.e("NLPI_LOG", "closestPoint" + closestPoint.latitude + closestPoint.longitude);
                        brng = SphericalUtil.computeHeading(p0, p);
                    }
                }
                pointListCnt++;
                p0 = p;
            }
            if (closestPoint == null) {
                return;
            }
            //以下只是多設定進入一個點地取得擺放位置
            double radius = closestDistance;
            // Shifts the snapped point along the winning segment's heading by closestDistance
            // before it is used for the marker and the later checks.
            closestPoint = SphericalUtil.computeOffset(closestPoint, radius, brng);

            // Copies captured by the click listener, so a click restores the position from the
            // update that registered it.
            LatLng finalCurrentPoint = closestPoint;
            double finalBrng = brng;
            // The arrow only moves on the first update or when the new snapped point is within 10
            // m of the previous one. lastPointOnRoute is updated either way, so a single jump
            // skips just one update.
            if (lastPointOnRoute == null
                    || getDistance(lastPointOnRoute, closestPoint.latitude, closestPoint.longitude) < 10) {
                // The arrow marker is created once and then moved and rotated in place.
                if (mNavigationMarker == null) {
                    mNavigationMarker = mMap.addMarker(new MarkerOptions()
                            .position(closestPoint)
                            .rotation((float) brng)
                            .flat(true)
                            .zIndex(200)
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.mipmap.icon_navigation_start)));
                    mNavigationMarker.setVisible(isSameFloor);
                } else {
                    mNavigationMarker.setPosition(closestPoint);
                    mNavigationMarker.setRotation((float) brng);
                    mNavigationMarker.setVisible(isSameFloor);
                }
                // A new listener replaces the previous one on every accepted update, so the button
                // always returns to the latest accepted position.
                backToCurrentIV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            String currentFloorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
                            // These two floor plans fall back to the ground floor
                            if(mIsIndoor && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")  && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")){
                                // Reloads the user's current indoor floor using the cached floor
                                // plan id and level.
                                fetchFloorPlan(DataCacheManager.getInstance().getUserCurrentFloorPlanId(), false, DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity()));
                            }else{
                                // Outdoors, or on either listed plan, the ground floor is loaded
                                // with level "1"; groundFloor must already be set.
                                fetchFloorPlan(groundFloor.getFloorPlanId(), false,"1");
                            }

                            mNavigationMarker = null;
                            // The arrow is created again after the floor reload so it appears on
                            // the refreshed map.
                            mNavigationMarker = mMap.addMarker(new MarkerOptions()
                                    .position(finalCurrentPoint)
                                    .rotation((float) finalBrng)
                                    .flat(true)
                                    .zIndex(200)
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.mipmap.icon_navigation_start)));
                            mNavigationMarker.setVisible(isSameFloor);

                            CameraPosition cameraPosition2 = new CameraPosition.Builder()
                                    .target(finalCurrentPoint)
                                    .zoom(21)                   // Sets the zoom
                                    .bearing(mNavigationMarker.getRotation())
                                    .build();                   // Creates a CameraPosition from the builder
                            final CameraPosition finalCameraPoint = cameraPosition2;

                            // The camera move waits one second after the floor fetch is started.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(finalCameraPoint));
                                }
                            }, 1000);

                    // Re-enables camera following so later updates recentre on the user again.
                    autoCamera = true;
                    }
                });
            }

            lastPointOnRoute = closestPoint;
            float zoom = mMap.getCameraPosition().zoom;
            // The camera targets the raw user position and the user marker's rotation, not the
            // snapped point; zoom is fixed at 21.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(userLocation)
                    .zoom(21)                   // Sets the zoom
                    .bearing(mUserMarker.getRotation())
                    .build();                   // Creates a CameraPosition from the builder
            Log.e("NLPI_LOG", "autoCamera" + autoCamera);
            if (autoCamera) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }
            cameraMoveTimes++;

            //紀錄路線移動點
            if(startRecordFlag){
                // A row is added for every update while recording is on, with no limit on the list
                // size.
                String distance = Tools.getInstance().getDistanceStr(closestPoint.latitude,closestPoint.longitude,userLocation.latitude,userLocation.longitude);
                recordData.add(new String[]{String.valueOf(closestPoint.latitude),String.valueOf(closestPoint.longitude), String.valueOf(userLocation.latitude),String.valueOf(userLocation.longitude),distance});

            }
            //若在導航路線上，顯示轉向路標
            if (mCurrentNaviRoutes != null) {
            // No break, so if several turn points lie within the threshold, the last one in list
            // order sets the hint text and icon.
            for(int i=0;i<mCurrentNaviRoutes.size();i++){
                double disRoutePointToTurnHint = Tools.getInstance().getDistance(closestPoint.latitude, closestPoint.longitude, Double.parseDouble(mCurrentNaviRoutes.get(i).getLatitude()), Double.parseDouble(mCurrentNaviRoutes.get(i).getLongitude()));
                if ( disRoutePointToTurnHint < 1) {

                    currentHint = mCurrentNaviRoutes.get(i).getTurnHint();
                    mDirectionHintTV.setText(mCurrentNaviRoutes.get(i).getTurnHint());

                    mDirectionHintIV.setImageResource(mCurrentNaviRoutes.get(i).getTurnImg());
                }
            }
            }

            if(mCurrentRouteList != null){
                int endPointIndex = mCurrentRouteList.size() - 1;
                // Last point of this floor's polyline, used to detect the end of the current
                // floor's leg as opposed to the whole route.
                int endPointIndexLevel = pointList.size() - 1;
                //判斷以下要加上回到主路線提示

                //取得使用者與路線的距離
                double endPointLatitude = Double.parseDouble(mCurrentRouteList.get(endPointIndex).getLatitude());
                double endPointLongitude = Double.parseDouble(mCurrentRouteList.get(endPointIndex).getLongitude());
                double endPointLatitudeLevel = Double.parseDouble(String.valueOf(pointList.get(endPointIndexLevel).latitude));
                double endPointLongitudeLevel = Double.parseDouble(String.valueOf(pointList.get(endPointIndexLevel).longitude));

                // Both distances are measured from the shifted snapped point, not from the user's
                // raw position.
                float userDisToTarget = getDistance(finalCurrentPoint,endPointLatitude,endPointLongitude);
                float userDisToTargetLevel = getDistance(finalCurrentPoint,endPointLatitudeLevel,endPointLongitudeLevel);
                // Off-route distance is from the raw user position to the shifted snapped point,
                // in metres.
                float userDisToRoute = getDistance(mUserMarker.getPosition(),closestPoint.latitude,closestPoint.longitude);
                Log.e("NLPI_LOG", "userDisToTarget" + userDisToTarget);
                Log.e("NLPI_LOG", "userDisToRoute" + userDisToRoute);
                Log.e("NLPI_LOG", "userDisToTargetLevel" + userDisToTargetLevel);

                //距離主路線超過5m離開路線
                if(userDisToRoute > 5){
                    currentTime = Calendar.getInstance().getTime().getTime();
                    // Marks the first off-route sample; later samples keep that start so the
                    // elapsed time covers the whole stretch off the route.
                    if(startAwayTime == 0L){
                        startAwayTime = currentTime;
                    }if(currentTime - startAwayTime > 5000 && reRoute){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.dialog_title_text_note)
                            .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepting ends the current navigation before requesting a
                                    // new route.
                                    leaveNavigation();
                                    getReRouteNavigationData();
                                    dialog.dismiss();
                                }
                            }).setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    reRoute = false;
                                    dialog.dismiss();
                                }
                            });
                        // Accessible navigation gets its own wording for the off-route message.
                        if(mNavigationType.equals(NavigationType.ACCESSIBLE)){
                            builder.setMessage(R.string.dialog_message_away_navigate_route_accessable);

                        }else{
                            builder.setMessage(R.string.dialog_message_away_navigate_route);
                        }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // Cleared right after showing, so further off-route samples do not stack more
                    // dialogs.
                    reRoute = false;
                }
                }else{
                    // Coming back within 5 m restarts the off-route timer.
                    startAwayTime = 0L;
                }
                Log.e("NLPI_LOG", "currentTime" + currentTime);
                Log.e("NLPI_LOG", "startAwayTime" + startAwayTime);
                int targetFloorNumber = 0;
                if(mCurrentRouteList != null){
                    // The floor number must be a plain integer string, or parseInt throws
                    // NumberFormatException.
                    targetFloorNumber = Integer.parseInt(mCurrentRouteList.get(endPointIndex).getFloorNumber());
                }

                // Mission navigation triggers within 8 m of the destination, on every update that
                // meets the distance.
                if(getArguments().containsKey("arg_key_mission_id") && userDisToTarget <= 8){
                    enterMissionArea();
                } else if(getArguments().containsKey("arg_key_book_navigation_route") &&  userDisToTarget <= 3 && showBookShelf && targetFloorNumber == userFloorNumber){
                    showBookShelf = false;
                    String bookName = getArguments().getString("arg_key_book_name");
                    String bookImage = getArguments().getString("arg_key_book_image");
                    BookLocationInfo bookLocationInfo = (BookLocationInfo) getArguments().getSerializable("arg_key_book_location_info");
                    BookNavigationRoute bookNavigationRoute = (BookNavigationRoute) getArguments().getSerializable("arg_key_book_navigation_route");
                    Fragment bookshelfFrag = BookshelfFragment.newInstance(bookName, bookImage, bookLocationInfo, bookNavigationRoute.getBookshelfInfo(), bookNavigationRoute.getBookshelfMsg(),"navigation");
                    openFragmentPage(bookshelfFrag, "fragment_tag_bookshelf");
                }


                // Fires when the user nears the end of this floor's leg, the shown floor is the
                // user's floor, and no floor-change prompt has been raised yet.
                if(userDisToTargetLevel <= 5 && currentFloorNumber == userFloorNumber && pointListCnt >= listSegmentPosition && !levelChangeConfirm){
                    //取得使用者與目標路線位置的資料
                    int finalTargetFloorNumber = targetFloorNumber;
                    // Destination above: scan upward from the next floor to the destination and
                    // prompt for the first floor whose cached route has at least two points.
                    if(finalTargetFloorNumber > userFloorNumber){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = userFloorNumber + 1; i <= finalTargetFloorNumber; i++) {
                                    if(DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)) !=  null && DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)).size() > 1){
                                        // Set before the dialog so the check above does not prompt
                                        // again.
                                        levelChangeConfirm = true;
                                        String targetLevel = String.valueOf(i);
                                        String displayTargetLevel;
                                        // Floor labels: "-1" becomes "B1" and "3" becomes "3F".
                                        if(targetLevel.contains("-")){
                                            displayTargetLevel = targetLevel.replace("-","B");
                                        }else{
                                            displayTargetLevel = targetLevel + "F";
                                        }
                                        int finalI = i;
                                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(getResources().getString(R.string.dialog_title_text_note))
                                                .setMessage("請前往" + displayTargetLevel)
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Finds the target floor by number among the floors
                                                        // of the building that holds the floor currently
                                                        // shown; if none matches, nothing happens after
                                                        // dismissal.
                                                        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), DataCacheManager.getInstance().getCurrentShowFloor().getFloorPlanId());
                                                        BuildingFloor targetFloor = null;
                                                        for(BuildingFloor floor : DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId)){
                                                            if(floor.getNumber().equals(String.valueOf(finalI))){
                                                                targetFloor = floor;
                                                                break;
                                                            }
                                                        }
                                                        if(targetFloor != null){
                                                            // Records the chosen floor plan before loading it on
                                                            // the UI thread.
                                                            forceLockFloor = true;
                                                            forceLockPlanId = targetFloor.getFloorPlanId();
                                                            BuildingFloor finalFloor = targetFloor;
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    fetchFloorPlan(finalFloor.getFloorPlanId(),false, true, finalFloor.getNumber());
                                                                }
                                                            });

                                                        }
                                                    }
                                                })
                                                .create();
                                        //设置在下方弹出
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
                                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部
                                        lp.y = 100;//距离底部的距离

                                        dialog.show();
                                        // The prompt cannot be cancelled by the user, so it closes
                                        // itself after 30 seconds if OK is not pressed.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        },30000);
                                        // Only the nearest floor with a usable route is prompted.
                                        break;

                                    }
                                }
                            }
                        });

                    }else if(finalTargetFloorNumber < userFloorNumber){
                        // Destination below: the same search runs downward, from the floor below
                        // the user to the destination floor.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The loop counts down and stops at the destination floor,
                                // inclusive.
                                for (int i = userFloorNumber - 1; i >= finalTargetFloorNumber; i--) {
                                    if(DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)) !=  null && DataCacheManager.getInstance().getFloorRoutePointList(String.valueOf(i)).size() > 1){
                                        // Set before the dialog so later updates do not prompt
                                        // again.
                                        levelChangeConfirm = true;
                                        String targetLevel = String.valueOf(i);
                                        String displayTargetLevel;
                                        if(targetLevel.contains("-")){
                                            displayTargetLevel = targetLevel.replace("-","B");
                                        }else{
                                            displayTargetLevel = targetLevel + "F";
                                        }
                                        int finalI = i;
                                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                                .setTitle(getResources().getString(R.string.dialog_title_text_note))
                                                .setMessage("請前往" + displayTargetLevel)
                                                .setCancelable(false)
                                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        // Same floor lookup as the upward case, matching on
                                                        // finalI against the floor numbers of the current
                                                        // building.
                                                        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), DataCacheManager.getInstance().getCurrentShowFloor().getFloorPlanId());
                                                        BuildingFloor targetFloor = null;
                                                        for(BuildingFloor floor : DataCacheManager.getInstance().getFloorsByBuildingId(getActivity(), buildingId)){
                                                            if(floor.getNumber().equals(String.valueOf(finalI))){
                                                                targetFloor = floor;
                                                                break;
                                                            }
                                                        }
                                                        if(targetFloor != null){
                                                            // Records the chosen floor plan before loading it on
                                                            // the UI thread.
                                                            forceLockFloor = true;
                                                            forceLockPlanId = targetFloor.getFloorPlanId();
                                                            BuildingFloor finalFloor = targetFloor;
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    fetchFloorPlan(finalFloor.getFloorPlanId(),false, true, finalFloor.getNumber());
                                                                }
                                                            });

                                                        }
                                                    }
                                                })
                                                .create();
                                        //设置在下方弹出
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
                                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部
                                        lp.y = 100;//距离底部的距离

                                        dialog.show();
                                        // Same 30-second auto-dismiss as the upward prompt.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();
                                            }
                                        },30000);
                                        break;
                                    }
                                }
                            }
                        });

                    }else if(targetFloorNumber == currentFloorNumber && !getArguments().containsKey("arg_key_book_navigation_route")){
                        // 提示已到达目的地。
                        leaveNavigation();
                        // Arrival on the destination floor ends navigation before the message is
                        // shown; book navigation is excluded because it ends at the bookshelf
                        // page.
                        Dialog dialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.dialog_title_text_note))
                                .setMessage(getResources().getString(R.string.dialog_message_arrive_destination))
                                .setPositiveButton(R.string.dialog_button_ok_text, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        //设置在下方弹出
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//底部
                        lp.y = 100;//距离底部的距离

                        dialog.show();
                    }
                }
            }
        }

    }

    /**
     * Straight-line distance from a LatLng to a coordinate via Location.distanceTo, which measures
     * in metres; results up to 1000 are returned unchanged.
     */
    private float getDistance(LatLng point, double endPointLatitude, double endPointLongitude) {
        // The provider names only label the Location objects; only latitude and longitude are used
        // in the measurement.
        Location locationA = new Location("One");
        locationA.setLatitude(point.latitude);
        locationA.setLongitude(point.longitude);

        Location locationB = new Location("Two");
        locationB.setLatitude(endPointLatitude);
        locationB.setLongitude(endPointLongitude);

        float distance = locationA.distanceTo(locationB);

        // All callers here compare against thresholds between 3 and 10, all inside the unchanged
        // range.
        if (distance > 1000) {
            float disKm = distance / 1000000;
            return disKm;
        } else {
            return distance;
        }
    }

    /**
     * Same measurement as the LatLng overload, taking both points as raw latitude and longitude
     * values.
     */
    private float getDistance(double userLatitude, double userLongitude, double endPointLatitude, double endPointLongitude) {
        Location locationA = new Location("One");
        locationA.setLatitude(userLatitude);
        locationA.setLongitude(userLongitude);

        Location locationB = new Location("Two");
        locationB.setLatitude(endPointLatitude);
        locationB.setLongitude(endPointLongitude);

        float distance = locationA.distanceTo(locationB);

        // Same 1000 boundary and scaling as the LatLng overload.
        if (distance > 1000) {
            float disKm = distance / 1000000;
            return disKm;
        } else {
            return distance;
        }
    }
}
