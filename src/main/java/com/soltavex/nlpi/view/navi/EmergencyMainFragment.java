/*
 * Offers six facility buttons, each starting navigation to a facility of that type. A tap stores
 * the type string, sets mIsNaviClicked and posts a location request on the event bus. The next
 * outdoor or indoor location event clears the flag and opens NaviFragment for the stored type. The
 * route starts at the received location when the user is inside a building, otherwise at the
 * library entrance POI of the main library ground floor. Each button is tinted and made square
 * after its first layout pass.
 */
package com.soltavex.nlpi.view.navi;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.manager.DataCacheManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.navi.BuildingFloor;
import com.soltavex.nlpi.module.navi.POI;
import com.soltavex.nlpi.tool.Tools;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmergencyMainFragment extends Fragment {

    private EventBus mEventBus;

    public final static String TAG = "fragment_tag_emergency_main";

    /**
     * Delivered on the main thread. Types 22 and 23 differ only in mIsIndoor. There is no timer
     * here, so navigation starts only when a location event actually arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OmniEvent event) {
        switch (event.getType()) {
            // outdoor location
            case 22:
                mLastLocation = (Location)event.getObj();
                mIsIndoor = false;
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    // An empty or null type leaves the flag cleared without opening any page.
                    if (!TextUtils.isEmpty(mCurrentType)) {
                        openMapWithEmergencyType(mCurrentType, mLastLocation);
                    }
                }
                break;
            // indoor location
            case 23:
                mLastLocation = (Location)event.getObj();
                mIsIndoor = true;
                if (mIsNaviClicked) {
                    mIsNaviClicked = false;
                    if (!TextUtils.isEmpty(mCurrentType)) {
                        openMapWithEmergencyType(mCurrentType, mLastLocation);
                    }
                }
                break;
        }
    }

    public static EmergencyMainFragment newInstance() {
        return new EmergencyMainFragment();
    }

    public EmergencyMainFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mEventBus == null) {
            mEventBus = EventBus.getDefault();
        }
        mEventBus.register(this);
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
        final View rootView = inflater.inflate(R.layout.fragment_emergency_main, container, false);
        // 返回鍵
        rootView.findViewById(R.id.fragment_emergency_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        // Home 鍵
        rootView.findViewById(R.id.fragment_emergency_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        TextView textView = (TextView) rootView.findViewById(R.id.fragment_emergency_main_tv_aed);
        // The same colour resource is passed for both colour arguments, and each button follows
        // this tint, square and click pattern.
        Tools.getInstance().changeDrawableBGWithColor(getActivity(), textView, R.color.aed_peach, R.color.aed_peach);
        setLayoutSquare(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal is handed unchanged to NaviFragment.newInstanceWithEmergencyType as
                // the facility type.
                clickedEmergencyNavi("AED");
            }
        });

        textView = (TextView) rootView.findViewById(R.id.fragment_emergency_main_tv_info_desk);
        Tools.getInstance().changeDrawableBGWithColor(getActivity(), textView, R.color.info_desk_blue, R.color.info_desk_blue);
        setLayoutSquare(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEmergencyNavi("Reception desk");
            }
        });

        textView = (TextView) rootView.findViewById(R.id.fragment_emergency_main_tv_emergency_exit);
        Tools.getInstance().changeDrawableBGWithColor(getActivity(), textView, R.color.emergency_exit_green, R.color.emergency_exit_green);
        setLayoutSquare(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEmergencyNavi("Emergency exit");
            }
        });

        textView = (TextView) rootView.findViewById(R.id.fragment_emergency_main_tv_fire_extinguisher);
        Tools.getInstance().changeDrawableBGWithColor(getActivity(), textView, R.color.fire_extinguisher_red, R.color.fire_extinguisher_red);
        setLayoutSquare(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEmergencyNavi("Extinguisher");
            }
        });

        textView = (TextView) rootView.findViewById(R.id.fragment_emergency_main_tv_self_borrow);
        Tools.getInstance().changeDrawableBGWithColor(getActivity(), textView, R.color.self_borrow_cyan, R.color.self_borrow_cyan);
        setLayoutSquare(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEmergencyNavi("Self borrow");
            }
        });

        textView = (TextView) rootView.findViewById(R.id.fragment_emergency_main_tv_search_area);
        Tools.getInstance().changeDrawableBGWithColor(getActivity(), textView, R.color.search_area_gray, R.color.search_area_gray);
        setLayoutSquare(textView);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickedEmergencyNavi("Search area");
            }
        });
        return rootView;
    }

    /**
     * Waits for the first layout so the measured width is known, then sets the height to the
     * width; a button measured 300 px wide becomes 300 by 300.
     */
    private void setLayoutSquare(final View layout) {
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first because setLayoutParams triggers another
                // layout pass, which would otherwise call it again.
                removeOnGlobalLayoutListener(layout, this);
                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                layoutParams.width = layout.getMeasuredWidth();
                layoutParams.height = layout.getMeasuredWidth();
                layout.setLayoutParams(layoutParams);
            }
        });
    }

    private void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Indoor / Outdoor Location
     * */
    private boolean mIsIndoor = false;
    private Location mLastLocation;
    private boolean mIsNaviClicked = false;
    private String mCurrentType;

    /**
     * State is set before posting because EventBus may call onEvent synchronously inside post. A
     * second tap before a location arrives overwrites mCurrentType, so the latest type wins.
     */
    private void clickedEmergencyNavi(String type) {
        mCurrentType = type;
        mIsNaviClicked = true;
        // request location
        mEventBus.post(new OmniEvent(21, ""));
    }

    /**
     * Navi
     * */
    private void openMapWithEmergencyType(String type, Location location) {
        BuildingFloor floor = DataCacheManager.getInstance().getMainLibraryGroundFloorPlanId(getActivity());
        Double lat, lng;
        // Inside a building the event's location is the start point; outside, the location
        // argument is ignored and the entrance POI of the ground floor is used.
        if (DataCacheManager.getInstance().isInBuilding(getActivity())) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        } else {
            POI poi = DataCacheManager.getInstance().getLibraryEntrancePOI(floor);
            lat = poi.getLatitude();
            lng = poi.getLongitude();
        }

        // NaviFragment is added into fragment_emergency_main_fl with the facility type and chosen
        // start point.
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(),
                R.id.fragment_emergency_main_fl,
                NaviFragment.newInstanceWithEmergencyType(type, new LatLng(lat, lng)),
                "fragment_tag_navi");
    }
}
