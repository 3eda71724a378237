/*
 * Hosts a Google map of points of interest and switches its panels between browsing and
 * turn-by-turn navigation, announcing each switch on the event bus. Tapping a clustered marker
 * goes through selectPOI or updateSelectedPOI, which look up the marker via the cluster renderer,
 * highlight it and move the camera. enterMissionArea hands the screen to a mission-entry page,
 * reading the mission id and user location from the fragment's arguments. The map, renderer, event
 * bus, layouts and arguments must all be set before these methods run, because only the renderer
 * and cluster item are null-checked.
 */
package com.soltavex.nlpi.view.navi;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.mission.NineGrid;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.view.CircleNetworkImageView;
import com.soltavex.nlpi.view.OmniClusterRender;
import com.soltavex.nlpi.view.items.OmniClusterItem;
import com.soltavex.nlpi.view.mission.MissionEnterFragment;

import org.greenrobot.eventbus.EventBus;

public class NaviFragment extends Fragment implements
                                           OnMapReadyCallback,
                                           GoogleMap.OnInfoWindowCloseListener {

    // Navigation Mode (0 = in navigation)
    private int mNavigationMode = 2;
    /**
     * Maps cluster items to their on-map markers; while null, both selection methods do nothing.
     */
    private OmniClusterRender mOmniClusterRender;
    /**
     * Destination of the current route; its image and name fill the navigation banner when mode 0
     * is entered.
     */
    private POI mEndPOI;
    /**
     * Passed through unchanged to MissionEnterFragment.
     */
    private NineGrid mNineGrid;
    /**
     * Cleared by any scroll gesture in SVCGestureListener, so the camera stops following the user
     * once they pan by hand.
     */
    private boolean autoCamera;
    // Event Bus
    private EventBus mEventBus;
    // Google Map function
    private GoogleMap mMap;
    /**
     * setNavigationMode shows these two layouts opposite to each other: mPOIInfoLayout outside
     * navigation and mNaviInfoRL inside it.
     */
    private RelativeLayout mPOIInfoLayout, mNaviInfoRL;
    private TextView mNaviInfoTitleTV;
    private CircleNetworkImageView mNaviInfoIconCNIV;

    /**
     * leaveNavigation runs before the transaction, so navigation ends before the mission page
     * replaces this one. The page is put on the back stack, so pressing back returns here.
     */
    private void enterMissionArea(){
        leaveNavigation();
        String mMissionId = getArguments().getString("arg_key_mission_id");
        LatLng currentUserLatLng = getArguments().getParcelable("arg_key_navigation_user_location");
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction
                .replace(R.id.located_navi_fragment_view_dl, MissionEnterFragment.newInstance(
                        mNineGrid,
                        mMissionId,
                        currentUserLatLng))
                .addToBackStack(null)
                .commit();
    }

    /**
     * Only 0 means navigation; any other value, such as the default 2, selects browsing mode. Each
     * branch posts an event with code 26 and a different content string, so listeners learn of the
     * change.
     */
    private void setNavigationMode(int mode) {
        mNavigationMode = mode;
        if (mode == 0){
            mPOIInfoLayout.setVisibility(View.GONE);
            // With a mission id in the arguments, the banner's visibility is left unchanged in
            // navigation mode, so only the POI panel is hidden.
            if(!getArguments().containsKey("arg_key_mission_id")){
                mNaviInfoRL.setVisibility(View.VISIBLE);
            }
            if(mEndPOI != null) {
                // Loads the destination's image URL and passes the unselected icon resource for
                // both fallback arguments.
                NetworkManager.getInstance().setNetworkImage(
                        getActivity(),
                        mNaviInfoIconCNIV,
                        mEndPOI.getUrlToPoisImage(),
                        mEndPOI.getPOIIconRes(false),
                        mEndPOI.getPOIIconRes(false));
                mNaviInfoTitleTV.setText(mEndPOI.getName());
            }
            mEventBus.post(new OmniEvent(26, "event_content_user_in_navigation"));
        } else {
            mPOIInfoLayout.setVisibility(View.VISIBLE);
            mNaviInfoRL.setVisibility(View.GONE);
            mEventBus.post(new OmniEvent(26, "event_content_not_navigation"));
        }
    }

    /**
     * Every page opened this way replaces the same container used by enterMissionArea.
     */
    private void openFragmentPage(Fragment fragment, String toTag) {
        AnimationFragmentManager.getInstance().replaceFragmentPage(
                getActivity(),
                R.id.located_navi_fragment_view_dl,
                fragment,
                toTag);
    }

    /**
     * Dismisses any progress dialog, keeps an existing marker tag, swaps in the selected icon and
     * zooms to 22 with north up. If the renderer has no marker for the item yet, nothing after the
     * lookup happens.
     */
    private void selectPOI(OmniClusterItem omniClusterItem) {
        if (omniClusterItem != null && mOmniClusterRender != null) {
            DialogTools.getInstance().dismissProgress(getActivity());
            Marker marker = mOmniClusterRender.getMarker(omniClusterItem);
            POI selectedPOI = omniClusterItem.getPOI();
            if (marker != null) {
                if(marker.getTag() == null){
                    marker.setTag(selectedPOI);
                }
                marker.showInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromResource(selectedPOI.getPOIIconRes(true)));
                showPOIInfo(marker);
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(
                        mMap.getCameraPosition())
                        .bearing(0)
                        .target(new LatLng(selectedPOI.getLatitude() - 0.0001, selectedPOI.getLongitude()))   // manual adjust bottom
                        .zoom(22)
                        .build()));
            }
        }
    }

    /**
     * Same steps as selectPOI, but the current bearing is kept and the POI itself becomes the
     * exact camera centre.
     */
    private void updateSelectedPOI(OmniClusterItem omniClusterItem){
        Log.e("NLPI_LOG", "updateSelectedPOI");
        if (omniClusterItem != null && mOmniClusterRender != null) {
            DialogTools.getInstance().dismissProgress(getActivity());
            Marker marker = mOmniClusterRender.getMarker(omniClusterItem);
            POI selectedPOI = omniClusterItem.getPOI();
            if (marker != null) {
                if (marker.getTag() == null) {
                    marker.setTag(selectedPOI);
                }
                marker.showInfoWindow();
                marker.setIcon(BitmapDescriptorFactory.fromResource(selectedPOI.getPOIIconRes(true)));
                showPOIInfo(marker);
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder(
                        mMap.getCameraPosition())
                        .target(new LatLng(selectedPOI.getLatitude(), selectedPOI.getLongitude())) // Sets the center of the map to the selected POI
                        .zoom(22)
                        .build()));
            }
        }
    }

    private void cancelPendingNetworkCalls() {
    }

    // Tiles exist only for zoom levels 16 to 22
    private boolean checkTileExists(int x, int y, int zoom) {
        // Only the zoom level matters here. For example, zoom 15 or 23 gives false and 22 gives
        // true.
        return zoom >= 16 && zoom <= 22;
    }

    private void showNavigationMarkerByFloorNumber(String floorNumber) {
    }

    /**
     * Of all these callbacks, only onSingleTapConfirmed returns true, consuming confirmed single
     * taps. The other callbacks return false and leave their events to other handlers.
     */
    public class SVCGestureListener implements GestureDetector.OnGestureListener,
                                                       GestureDetector.OnDoubleTapListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Manual scrolling stops the camera from following automatically
            if (autoCamera) {
                autoCamera = false;
            }
            // Returning false means the scroll is not consumed, so the map still pans.
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
