/*
 * Shows the parking-space record saved in preferences and, on request, routes the user from where
 * they are to that space. onResume and the event bus reread the record and switch the panel
 * between a record prompt and the info and navigation controls. Tapping start navigation caches
 * the record, shows progress, sets mIsNaviClicked, starts a 3-second polling timer and posts a
 * location request. Whichever comes first, a location event or a timer tick that finds
 * mLastLocation set, clears the flag and calls goToCar, which asks LocationApi for a route and
 * opens NaviFragment. Three ticks without a location end in an error dialog.
 */
package com.soltavex.nlpi.view.navi;

import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.car_finding.ParkingSpaceInfo;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.NavigationRoutePOI;
import com.soltavex.nlpi.network.NetworkManager;
import com.soltavex.nlpi.network.api.LocationApi;
import com.soltavex.nlpi.tool.DialogTools;
import com.soltavex.nlpi.tool.PreferencesTools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarFindingMainFragment extends Fragment {

    private EventBus mEventBus;
    private TextView mRecordTV;
    private LinearLayout mNaviLL;
    private TextView mParkingSpaceInfoTV;

    public final static String TAG = "fragment_tag_car_finding_main";

    /**
     * Delivered on the main thread. Types 22 and 23 are handled alike: store the location and the
     * indoor flag, then finish any navigation that a start-navi tap left pending.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            // parking space info changed
            case 36:
                onParkingSpaceInfoChanged();
                break;
            // outdoor location
            case 22:
                mLastLocation = (Location)event.getObj();
                mIsIndoor = false;
                // The flag is cleared before goToCar so a pending navigation is used only once;
                // the timer runnable checks the same flag, so whichever of event or timer arrives
                // second does nothing more.
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    if (mParkingSpaceInfo != null) {
                        goToCar(mParkingSpaceInfo);
                    } else {
                        showMessage();
                    }
                }
                break;
            // indoor location
            case 23:
                mLastLocation = (Location)event.getObj();
                mIsIndoor = true;
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    if (mParkingSpaceInfo != null) {
                        goToCar(mParkingSpaceInfo);
                    } else {
                        showMessage();
                    }
                }
                break;
        }
    }

    public static CarFindingMainFragment newInstance() {
        return new CarFindingMainFragment();
    }

    public CarFindingMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        // Registration lasts from onCreate to the unregister in onDestroy, so events keep arriving
        // while the fragment is paused.
        mEventBus.register(this);
    }

    /**
     * True only between onResume and onPause; the route callback checks it so a response that
     * arrives after the page has left the foreground does not open the navigation page.
     */
    private boolean mIsActive;
    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        // Rereading on every resume refreshes the panel after returning from
        // ParkingSpaceSettingFragment, where a record may have been saved or changed.
        onParkingSpaceInfoChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_car_finding_main, container, false);
        rootView.findViewById(R.id.fragment_car_finding_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        rootView.findViewById(R.id.fragment_car_finding_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        mRecordTV = rootView.findViewById(R.id.fragment_car_finding_main_tv_record);
        mRecordTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go to record page
                openFragmentPage(ParkingSpaceSettingFragment.Companion.newInstance(),
                        ParkingSpaceSettingFragment.Companion.getTAG());
            }
        });
        mNaviLL = rootView.findViewById(R.id.fragment_car_finding_main_ll_navi);
        mParkingSpaceInfoTV = rootView.findViewById(R.id.fragment_car_finding_main_tv_info);
        rootView.findViewById(R.id.fragment_car_finding_main_tv_start_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // start navi
                ParkingSpaceInfo parkingSpaceInfo = PreferencesTools.getInstance()
                        .getProperty(getContext(), "key_preferences_parking_space_info", ParkingSpaceInfo.class);
                // The record is read again from preferences rather than taken from what is on
                // screen; if it is gone, removeParkingSpaceInfo resets the panel to the record
                // prompt before the error is shown.
                if (parkingSpaceInfo == null) {
                    removeParkingSpaceInfo();
                    DialogTools.getInstance().showErrorMessage(
                            CarFindingMainFragment.this.getContext(),
                            R.string.error_dialog_title_text_normal,
                            R.string.dialog_message_car_location_record_no_location
                    );
                } else {
                    // The record and flag are set before the location request is posted because
                    // EventBus may deliver a main-thread event synchronously inside post, and
                    // onEvent would then find no pending navigation.
                    mParkingSpaceInfo = parkingSpaceInfo;
                    DialogTools.getInstance().showProgress(CarFindingMainFragment.this.getContext());
                    mIsNaviClicked = true;
                    startWaitingLocation(mGoToCarRunnable);
                    // request location
                    mEventBus.post(new OmniEvent(21, ""));
                }
            }
        });
        rootView.findViewById(R.id.fragment_car_finding_main_tv_cancel_record).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove finding
                removeParkingSpaceInfo();
            }
        });
        rootView.findViewById(R.id.fragment_car_finding_main_tv_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // back to home
                mEventBus.post(new OmniEvent(19, ""));
            }
        });
        mLog1TV = rootView.findViewById(R.id.fragment_car_finding_main_tv_log1);
        mLog2TV = rootView.findViewById(R.id.fragment_car_finding_main_tv_log2);
        return rootView;
    }

    private void onParkingSpaceInfoChanged() {
        ParkingSpaceInfo parkingSpaceInfo = PreferencesTools.getInstance()
                .getProperty(getContext(), "key_preferences_parking_space_info", ParkingSpaceInfo.class);
        setStatus(parkingSpaceInfo);
    }

    private void removeParkingSpaceInfo() {
        PreferencesTools.getInstance().removeProperty(getContext(), "key_preferences_parking_space_info");
        setStatus(null);
    }

    /**
     * A number of -1 is treated like no record: only the record prompt shows and the info and
     * navigation views are hidden.
     */
    private void setStatus(ParkingSpaceInfo parkingSpaceInfo) {
        if (parkingSpaceInfo == null || parkingSpaceInfo.getNumber() == -1) {
            mRecordTV.setVisibility(View.VISIBLE);
            mParkingSpaceInfoTV.setVisibility(View.INVISIBLE);
            mNaviLL.setVisibility(View.GONE);
        } else {
            // Floor level and space number are formatted into the info string resource, then the
            // info and navigation views replace the record prompt.
            mParkingSpaceInfoTV.setText(getString(R.string.car_finding_main_page_info,
                    parkingSpaceInfo.getFloorLevel(), parkingSpaceInfo.getNumber()));
            mRecordTV.setVisibility(View.GONE);
            mParkingSpaceInfoTV.setVisibility(View.VISIBLE);
            mNaviLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Indoor / Outdoor Location
     */
    private boolean mIsIndoor = false;
    /**
     * Handler and thread exist only while a location wait is running; stopThread sets both back to
     * null.
     */
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private Location mLastLocation;
    private ParkingSpaceInfo mParkingSpaceInfo = null;
    private boolean mIsRecordClicked = false;
    private boolean mIsNaviClicked = false;
    /**
     * Counts timer ticks of the current wait; stopThread resets it to 0 so the next wait starts
     * fresh.
     */
    private int count = 0;

    private void startRecord() {

    }

    /**
     * Only schedules when no timer thread exists, so a second tap during a wait does not add a
     * second timer; the first check runs 3000 ms later on the background looper.
     */
    private void startWaitingLocation(final Runnable runnable) {
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("waiting_location_timer_thread");
            mHandlerThread.start();
            if (mHandler == null) {
                mHandler = new Handler(mHandlerThread.getLooper());
            }
            mHandler.postDelayed(runnable, 3000);
        }
    }

    /**
     * Quits the looper, drops any pending copy of the runnable and resets the tick counter,
     * leaving state ready for the next startWaitingLocation.
     */
    private void stopThread(final Runnable runnable) {
        if (mHandlerThread != null) {
            mHandlerThread.interrupt();
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(runnable);
            mHandler = null;
        }
        count = 0;
    }

    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            count++;
            if (mLastLocation != null) {
                stopThread(this);
                startRecord();
            } else {
                if (count >= 3) {
                    stopThread(this);
                    showMessage();
                } else {
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, 3000);
                }
            }
        }
    };

    private Runnable mGoToCarRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the timer thread. With no location, tick 1 (3 s) and tick 2 (6 s)
            // reschedule; tick 3 (9 s) reaches count 3 and shows the error, so the wait lasts
            // about 9 seconds.
            count++;
            if (mLastLocation != null) {
                stopThread(this);
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    if (mParkingSpaceInfo != null) {
                        goToCar(mParkingSpaceInfo);
                    } else {
                        showMessage();
                    }
                }
            } else {
                if (count >= 3) {
                    stopThread(this);
                    showMessage();
                } else {
                    // Removing before reposting keeps at most one pending copy of this runnable in
                    // the queue.
                    mHandler.removeCallbacks(this);
                    mHandler.postDelayed(this, 3000);
                }
            }
        }
    };

    /**
     * Posts to the UI thread because the timer runnables call this from the HandlerThread; it also
     * dismisses the progress dialog opened by the start-navi tap.
     */
    private void showMessage() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogTools.getInstance().dismissProgress(getContext());
                DialogTools.getInstance().showErrorMessage(
                        getContext(),
                        R.string.error_dialog_title_text_normal,
                        R.string.dialog_message_car_location_record_no_location
                );
            }
        });
    }

    /**
     * Navi
     * */
    private void goToCar(ParkingSpaceInfo parkingSpaceInfo) {
        String floorPlanId = DataCacheManager.getInstance().getUserCurrentFloorPlanId();
        String buildingId = DataCacheManager.getInstance().getBuildingIdByFloorPlanId(getActivity(), floorPlanId);
        BuildingFloor buildingFloor = DataCacheManager.getInstance().getBuildingFloor(getActivity(), buildingId, floorPlanId);
        // The condition reduces to no current floor plan id or not inside a building; in that case
        // the route starts at fixed coordinates on floor "1" and mLastLocation is not used.
        if (TextUtils.isEmpty(floorPlanId) ||
                (!TextUtils.isEmpty(floorPlanId) && !DataCacheManager.getInstance().isInBuilding(getActivity()))) {
            // outdoor: start from a fixed position
            goToCar(parkingSpaceInfo, 24.12714939911, 120.6706769967, "1");
        } else {
            // Inside a building the start is the last received location, with the floor number
            // from the cached BuildingFloor, or "1" when none is found.
            goToCar(parkingSpaceInfo, mLastLocation.getLatitude(), mLastLocation.getLongitude(),
                    buildingFloor == null ? "1" : buildingFloor.getNumber());
        }
    }

    private void goToCar(final ParkingSpaceInfo parkingSpaceInfo,
                         final double lat, final double lng, final String floorNumber) {
        // The request carries the start point and floor plus the space's integer floor level and
        // number; the listener decides which page or dialog follows.
        LocationApi.getInstance().getRouteToCar(getActivity(), lat, lng, floorNumber,
                parkingSpaceInfo.getIntFloorLevel(), parkingSpaceInfo.getNumber(),
                "normal",
                new NetworkManager.NetworkManagerListener<NavigationRoutePOI[]>() {
                    @Override
                    public void onSucceed(NavigationRoutePOI[] response) {
                        if (mIsActive) {
                            // A null or empty route dismisses progress and shows a not-found
                            // dialog; otherwise NaviFragment opens with the route, the first
                            // point's floor as starting floor, the record and the start
                            // coordinates.
                            if (response == null || response.length == 0) {
                                // [Dialog] 路徑規劃出錯
                                DialogTools.getInstance().dismissProgress(getActivity());
                                DialogTools.getInstance().showErrorMessage(
                                        getActivity(),
                                        getString(R.string.dialog_title_text_note),
                                        getString(R.string.dialog_message_bookshelf_route_not_found)
                                );
                            } else {
                                // Open Navi Page
                                AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                                        R.id.fragment_car_finding_main_fl,
                                        NaviFragment.newInstanceWithCarRoute(
                                                response, response[0].getFloorNumber(), parkingSpaceInfo,
                                                new LatLng(lat, lng)), "fragment_tag_navi");
                            }
                        }
                    }

                    @Override
                    public void onFail(String error_message, boolean isSessionTimeout) {
                        if (getActivity() == null) return;
                        // [Dialog] 出現問題
                        DialogTools.getInstance().dismissProgress(getActivity());
                        // When the failure carries no message, a generic parse-error string is
                        // shown instead.
                        DialogTools.getInstance().showErrorMessage(
                                getActivity(),
                                getString(R.string.error_dialog_title_text_normal),
                                TextUtils.isEmpty(error_message) ?
                                        getString(R.string.error_dialog_title_text_json_parse_error) :
                                        error_message
                        );
                    }
                });
    }

    /**
     * Change Fragment
     * */
    private void openFragmentPage(Fragment fragment, String fragmentTag) {
        // Sub-pages replace the content of the fragment_car_finding_main_fl container.
        AnimationFragmentManager.getInstance().replaceFragmentPage(getActivity(),
                R.id.fragment_car_finding_main_fl, fragment, fragmentTag);
    }

    /**
     * For Debug.
     * */
    private TextView mLog1TV;
    private TextView mLog2TV;

    public final LatLng FAKE_CAR_LOCATION = new LatLng(24.12755789057112, 120.67009965120769);

}
