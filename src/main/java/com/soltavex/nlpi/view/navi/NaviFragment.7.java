/*
 * Requests indoor routes to several kinds of destination (an emergency exit, a mission grid point,
 * a book location, a parked car, a notification POI and a bookshelf POI) and passes any non-empty
 * result to startNavigation. Each request method follows the same order. If mIsMapInited is false,
 * it posts an OmniEvent with code 21 and requests nothing. Otherwise it chooses a start point and
 * start level, calls fetchFloorPlan for the matching floor, then calls one LocationApi method with
 * a listener. mIsMapInited, mIsIndoor, mLastLocation and mNavigationType are read by every method
 * and must be set before any route is requested.
 */
package com.soltavex.nlpi.view.navi;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.car_finding.ParkingSpaceInfo;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.module.navi.book_navigation.BookNavigationRoute;
import com.soltavex.nlpi.module.search.BookLocationInfo;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.DialogTools;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;

/**
 * A simple {@link Fragment} subclass.
 */
public class NaviFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowCloseListener {

    /**
     * Only getEmergencyRoute writes this view: the destination floor label followed by the text of
     * displayString.
     */
    private TextView mNaviInfoTitleTV;
    /**
     * Supplies the p_id that getMissionRoute sends as its destination, so it must be non-null
     * before that method runs.
     */
    private NineGrid mNineGrid;
    /**
     * Holds a string resource id rather than text; getEmergencyRoute passes it to getString, so it
     * must be a valid id by the time a route arrives.
     */
    private int displayString;
    /**
     * Used only to post OmniEvent code 21 when a route is requested while mIsMapInited is false.
     */
    private EventBus mEventBus;
    /**
     * Read only by the fallback branch of getNotificationRoute; the other methods look up the
     * library ground floor from DataCacheManager on every call instead.
     */
    private BuildingFloor groundFloor;
    /**
     * mIsMapInited gates every route request, and mIsIndoor decides whether the start point is the
     * last location or the library entrance POI.
     */
    private boolean mIsMapInited = false, mIsIndoor = false;
    /**
     * Start coordinates whenever the indoor branch is taken, so it must be non-null in that case.
     */
    private Location mLastLocation;
    /**
     * Turned into the "normal" or "elevator" string sent with each request; methods differ in
     * which value they test for.
     */
    private NavigationType mNavigationType;


    /**
     * Get a specify route to emergency exit location (where user selected).
     * @param placeId The emergency exit placeId (a location like emergency exit).
     */
    private void getEmergencyRoute(String placeId) {
        // While the map flag is false, event code 21 is posted in place of a request and the
        // method returns without calling the server.
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            // Because of the && short-circuit, equals is only called on this id when mIsIndoor is
            // true, so it must be non-null only in that case.
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            // Building id derived from the current floor plan; the fallback branch replaces it
            // with "4".
            String currentBuildingId =
                    DataCacheManager.getInstance().getBuildingIdByFloorPlanId
                            (getActivity(), currentFloorPlanId);
            // Starts as the user's current level; the fallback branch overrides it with "1" to
            // match the ground floor plan loaded there.
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // Looked up on every call but dereferenced only in the fallback branch, where it must
            // be non-null.
            BuildingFloor libraryGroundFloor =
                    DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId
                            (getActivity());
            Double startLatitude, startLongitude;

            // Indoor start applies only when mIsIndoor is true and the current plan is neither of
            // the two listed ids. For example, being indoors on any other plan uses mLastLocation;
            // being outdoors, or on either listed plan, uses the library entrance.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                // Loads the current plan, passing the floor number that DataCacheManager maps from
                // that plan id.
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance().
                        getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                // The fallback always loads the library ground floor as floor "1", so the floor
                // plan, the entrance start point and toFloorLevel all refer to floor 1.
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                // The entrance POI's coordinates replace the user's position as the route origin.
                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                toFloorLevel = "1";
                currentBuildingId = "4";
            }

            // The travel mode is "normal" only for NavigationType.NORMAL; every other type sends
            // "elevator".
            LocationApi.getInstance().getEmergencyRoute(getActivity(), currentBuildingId,
                    toFloorLevel, startLatitude, startLongitude, placeId, mNavigationType
                            == NavigationType.NORMAL ? "normal" : "elevator",
                    new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                @Override
                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                    // A non-empty array starts navigation and sets the title; an empty array shows
                    // the route-empty dialog instead.
                    if (navigationRoutePOIList.length != 0) {
                        startNavigation(Arrays.asList(navigationRoutePOIList));
                        // The title uses the floor of the last route POI. Every "-" becomes "B",
                        // otherwise "F" is appended: "-1" gives "B1", "3" gives "3F", followed by
                        // a space and the displayString text.
                        String floorNumber = navigationRoutePOIList[navigationRoutePOIList.length - 1].getFloorNumber();
                        mNaviInfoTitleTV.setText(((floorNumber.contains("-")) ?
                                floorNumber.replace("-", "B") : floorNumber + "F")
                                + " " + getString(displayString));
                    } else {
                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                R.string.error_dialog_title_text_normal,
                                R.string.dialog_message_route_empty);
                    }
                }

                @Override
                public void onFail(String errorMessage, boolean isException) {
                    // Every failure shows the same parse-error message; errorMessage and
                    // isException are not used.
                    DialogTools.getInstance().showErrorMessage(getActivity(),
                            R.string.error_dialog_title_text_normal,
                            R.string.error_dialog_title_text_json_parse_error);
                }
            });
        }
    }

    /**
     * Get a specify route to mission looking place (search result).
     */
    private void getMissionRoute() {
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // The destination id is read before the branch, so mNineGrid must be set even when the
            // fallback start is used.
            String pId = mNineGrid.getP_id();
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as getEmergencyRoute: indoor and not on either listed plan
            // uses mLastLocation; otherwise the library entrance.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                // No building id is overridden here, because this request identifies the
                // destination only by pId.
                toFloorLevel = "1";
            }

            // Here only ACCESSIBLE yields "elevator" and every other type yields "normal".
            // getEmergencyRoute instead tests for NORMAL, so the two forms agree only when
            // mNavigationType is NORMAL or ACCESSIBLE.
            LocationApi.getInstance()
                    .getUserLocationToIndoorPRoute(getActivity(), pId, startLatitude,
                            startLongitude, toFloorLevel, mNavigationType ==
                                    NavigationType.ACCESSIBLE?"elevator":"normal",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                                @Override
                                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                    // An empty route shows the route-empty dialog rather than
                                    // starting navigation.
                                    if (navigationRoutePOIList.length != 0) {
                                        startNavigation(Arrays.asList(navigationRoutePOIList));
                                    } else {
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.dialog_message_route_empty);
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // Failures show the fixed parse-error message and ignore the
                                    // server's errorMessage.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.error_dialog_title_text_json_parse_error);
                                }
                            });
        }
    }

    /**
     * Get book navigation route to book inside library
     */
    private void getBookNavigationRoute() {
        // Braced form of the same guard: no request is made until the map flag is set.
        if (!mIsMapInited) {
            mEventBus.post(new OmniEvent(21, ""));
        } else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as the other route methods, including toFloorLevel "1" in the
            // fallback.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance().
                        getFloorNumberByPlanId(getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                toFloorLevel = "1";
            }
            // The book location is read from the fragment arguments under
            // "arg_key_book_location_info"; the arguments must hold it, or the getters below fail.
            BookLocationInfo bookLocationInfo = (BookLocationInfo) getArguments().getSerializable
                    ("arg_key_book_location_info");
            // Logs every request parameter at error level under the NLPI_LOG tag, in the order
            // they are sent.
            Log.e("NLPI_LOG", "route" + bookLocationInfo.getLocatedCode() + ","
                    + bookLocationInfo.getSubLocatedCode() + "," + bookLocationInfo.getClassStr() + "," +
                    startLatitude + "," + startLongitude + "," + bookLocationInfo.getSfx() + "," +
                    bookLocationInfo.getCol() + "," + toFloorLevel + "," + bookLocationInfo.isReserved());
            // The reserved flag is sent as "Y" or "N". The mode follows the NORMAL test: NORMAL
            // sends "normal", anything else sends "elevator".
            LocationApi.getInstance()
                    .getBookNavigationRoute(getActivity(), bookLocationInfo.getLocatedCode(),
                            bookLocationInfo.getSubLocatedCode(), bookLocationInfo.getClassStr(),
                            startLatitude, startLongitude, bookLocationInfo.getSfx(),
                            bookLocationInfo.getCol(), toFloorLevel, bookLocationInfo.isReserved
                                    () ? "Y" : "N", mNavigationType ==
                                    NavigationType.NORMAL?"normal":"elevator",
                            new NetworkManager.NetworkManagerListener<BookNavigationRoute>() {
                                @Override
                                public void onSucceed(BookNavigationRoute bookNavigationRoute) {
                                    // Success requires getResult to equal "true" exactly. A null
                                    // result or any other value, such as "false", dismisses the
                                    // progress dialog and shows the parse-error message.
                                    if (bookNavigationRoute.getResult() == null ||
                                            !bookNavigationRoute.getResult().equals("true")) {
                                        DialogTools.getInstance().dismissProgress(getActivity());
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.error_dialog_title_text_json_parse_error);
                                    } else {//Start navigation
                                        // Logs the number of route POIs before handing them to
                                        // startNavigation.
                                        Log.e("NLPI_LOG", "route" + bookNavigationRoute.getRoutePOIs().length);
                                        startNavigation(Arrays.asList(bookNavigationRoute.getRoutePOIs()));
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // The progress dialog is dismissed first. The server's
                                    // errorMessage is shown when non-empty; otherwise the
                                    // parse-error text is shown, for example when errorMessage is
                                    // "" or null.
                                    DialogTools.getInstance().dismissProgress(getActivity());
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            getString(R.string.error_dialog_title_text_normal),
                                            TextUtils.isEmpty(errorMessage) ?
                                                    getString(R.string
                                                            .error_dialog_title_text_json_parse_error)
                                                    : errorMessage);
                                }
                            });
        }

    }

    /**
     * Get a specify route to the parked car location
     */
    private void getCarFindRoute() {
        if (!mIsMapInited) {
            mEventBus.post(new OmniEvent(21, ""));
        } else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule, with toFloorLevel forced to "1" when starting from the
            // library entrance.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
                toFloorLevel = "1";
            }

            // The parked-car details come from the arguments under "arg_key_car_location_info" and
            // must be present.
            ParkingSpaceInfo parkingSpaceInfo =
                    (ParkingSpaceInfo) getArguments().getSerializable(
                            "arg_key_car_location_info");
            // Sends the start coordinates and level, then the car's integer floor level and space
            // number as the destination.
            LocationApi.getInstance()
                    .getRouteToCar(getActivity(), startLatitude, startLongitude,
                            toFloorLevel, parkingSpaceInfo.getIntFloorLevel(),
                            parkingSpaceInfo.getNumber(),
                            mNavigationType == NavigationType.NORMAL ? "normal" : "elevator",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                            @Override
                            public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                // Both null and empty results are checked; in either case nothing
                                // starts and no dialog is shown.
                                if (navigationRoutePOIList != null && navigationRoutePOIList.length != 0) {
                                    startNavigation(Arrays.asList(navigationRoutePOIList));
                                }
                            }

                            @Override
                            public void onFail(String errorMessage, boolean isException) {
                                // Failure handling matches getBookNavigationRoute: dismiss the
                                // progress dialog, then show the server message or the parse-error
                                // fallback.
                                DialogTools.getInstance().dismissProgress(getActivity());
                                DialogTools.getInstance().showErrorMessage(getActivity(),
                                        getString(R.string.error_dialog_title_text_normal),
                                        TextUtils.isEmpty(errorMessage) ?
                                                getString(R.string.error_dialog_title_text_json_parse_error)
                                                : errorMessage);
                            }
                        });
        }
    }

    /**
     * Get the route to the notification poi location
     */
    private void getNotificationRoute() {
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // The destination POI id comes from the arguments under "arg_key_notification_poi_id".
            String poiId = getArguments().getString("arg_key_notification_poi_id");
            DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as the other route methods.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                // This fallback uses the groundFloor field, which must be non-null here, and
                // leaves toFloorLevel at the user's current level instead of setting "1".
                fetchFloorPlan(groundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance().getLibraryEntrancePOI(groundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
            }

            // Uses the same endpoint as getMissionRoute, with the notification POI id as
            // destination and the ACCESSIBLE-based mode test.
            LocationApi.getInstance()
                    .getUserLocationToIndoorPRoute(getActivity(), poiId, startLatitude,
                            startLongitude, toFloorLevel, mNavigationType == NavigationType.ACCESSIBLE?"elevator":"normal",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                                @Override
                                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                    // An empty route shows the route-empty dialog; a non-empty
                                    // route starts navigation.
                                    if (navigationRoutePOIList.length != 0) {
                                        startNavigation(Arrays.asList(navigationRoutePOIList));
                                    } else {
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.dialog_message_route_empty);
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // Failures show the fixed parse-error message regardless of
                                    // errorMessage.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.error_dialog_title_text_json_parse_error);
                                }
                            });
        }
    }

    /**
     * Get the route to the bookshelf poi location
     */
    private void getBookShelfRoute() {
        if (!mIsMapInited)
            mEventBus.post(new OmniEvent(21, ""));
        else {
            String currentFloorPlanId =
                    DataCacheManager.getInstance().getUserCurrentFloorPlanId();
            String toFloorLevel =
                    DataCacheManager.getInstance().getUserCurrentFloorLevel(getActivity());
            // The destination POI id comes from the arguments under "arg_key_bookshelf_poi_id".
            String poiId = getArguments().getString("arg_key_bookshelf_poi_id");
            BuildingFloor libraryGroundFloor = DataCacheManager.getInstance()
                    .getMainLibraryGroundFloorPlanId(getActivity());
            Double startLatitude, startLongitude;
            // Same start-point rule as the other route methods.
            if (mIsIndoor
                    && !currentFloorPlanId.equals("919f0ac4-62e4-48ae-8217-dcb707bbcdc9")
                    && !currentFloorPlanId.equals("4793238f-4784-4c4e-b7f2-af71cd2344a2")) {
                fetchFloorPlan(currentFloorPlanId, false, DataCacheManager.getInstance()
                        .getFloorNumberByPlanId
                                (getActivity(), currentFloorPlanId));
                startLatitude = mLastLocation.getLatitude();
                startLongitude = mLastLocation.getLongitude();
            } else {//Use ground floor for library to show indoor route
                // The fallback loads the library ground floor but keeps toFloorLevel at the user's
                // current level.
                fetchFloorPlan(libraryGroundFloor.getFloorPlanId(), false, "1");

                POI entrancePOI = DataCacheManager.getInstance()
                        .getLibraryEntrancePOI(libraryGroundFloor);
                startLatitude = entrancePOI.getLatitude();
                startLongitude = entrancePOI.getLongitude();
            }

            // Same endpoint and ACCESSIBLE-based mode test as getMissionRoute, with the bookshelf
            // POI as destination.
            LocationApi.getInstance()
                    .getUserLocationToIndoorPRoute(getActivity(), poiId, startLatitude,
                            startLongitude, toFloorLevel, mNavigationType == NavigationType.ACCESSIBLE?"elevator":"normal",
                            new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                                @Override
                                public void onSucceed(NavigationRoutePOI[] navigationRoutePOIList) {
                                    // An empty route shows the route-empty dialog instead of
                                    // starting navigation.
                                    if (navigationRoutePOIList.length != 0) {
                                        startNavigation(Arrays.asList(navigationRoutePOIList));
                                    } else {
                                        DialogTools.getInstance().showErrorMessage(getActivity(),
                                                R.string.error_dialog_title_text_normal,
                                                R.string.dialog_message_route_empty);
                                    }
                                }

                                @Override
                                public void onFail(String errorMessage, boolean isException) {
                                    // Failures show the fixed parse-error message and ignore
                                    // errorMessage and isException.
                                    DialogTools.getInstance().showErrorMessage(getActivity(),
                                            R.string.error_dialog_title_text_normal,
                                            R.string.error_dialog_title_text_json_parse_error);
                                }
                            });
        }
    }

}
