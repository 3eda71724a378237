/*
 * Builds the navigation menu page. The back button pops the activity's back stack, and the home
 * button posts an OmniEvent of type 19 with an empty payload on the default EventBus. Four tiles
 * open further pages through openFragmentPage, and each new page is added on top of this one. The
 * normal and accessible tiles both create a NaviFragment that differs only in the NavigationType
 * passed, and they show a progress dialog first. The emergency and car-finding tiles open their
 * pages without one.
 */
package com.soltavex.nlpi.view.navi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;
import com.soltavex.nlpi.module.navi.NavigationType;
import com.soltavex.nlpi.tool.DialogTools;

import org.greenrobot.eventbus.EventBus;

/**
 * 導覽服務頁面入口
 */
public class NaviMainFragment extends Fragment {
    /**
     * Tag string exposed for callers that register this fragment; nothing in this class reads it.
     */
    public static final String TAG = "fragment_tag_navi_main";

    public NaviMainFragment() {
    }

    public static NaviMainFragment newInstance() {
        return new NaviMainFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navi_main, container, false);

        view.findViewById(R.id.fragment_navi_main_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one entry on the activity's back stack, which closes this page only
                // when it was the most recent entry.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        view.findViewById(R.id.fragment_navi_main_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This class posts the event but does not subscribe to it, so any reaction happens
                // in whichever subscriber is registered on the default bus.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });

        // 一般導覽
        view.findViewById(R.id.fragment_navi_main_iwrav_museum_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown before the page is added, and nothing in this class
                // dismisses it.
                DialogTools.getInstance().showProgress(getActivity());
                // Both navigation modes use the same tag "fragment_tag_navi", so only the
                // NavigationType argument tells them apart.
                openFragmentPage(NaviFragment.newInstance(NavigationType.NORMAL), "fragment_tag_navi");
            }
        });

        // 無障礙導覽
        view.findViewById(R.id.fragment_navi_main_iwrav_museum_accessible_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogTools.getInstance().showProgress(getActivity());
                // Same flow as the normal tile above, with NavigationType.ACCESSIBLE in its place.
                openFragmentPage(NaviFragment.newInstance(NavigationType.ACCESSIBLE), "fragment_tag_navi");
            }
        });

        // 急救導覽
        view.findViewById(R.id.fragment_navi_main_iwrav_museum_emergency_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(EmergencyMainFragment.newInstance(), "fragment_tag_emergency_main");
            }
        });

        // 找車導覽
        view.findViewById(R.id.fragment_navi_main_iwrav_find_car_navi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFragmentPage(CarFindingMainFragment.newInstance(), "fragment_tag_car_finding_main");
            }
        });

        return view;
    }

    /**
     * Every tile goes through this one helper, so all pages land in the container
     * R.id.fragment_theme_guide_main_fl under the given tag, and AnimationFragmentManager handles
     * how they are shown.
     */
    private void openFragmentPage(Fragment fragment, String tag) {
        AnimationFragmentManager.getInstance().addFragmentPage(
                getActivity(),
                R.id.fragment_theme_guide_main_fl,
                fragment,
                tag
        );
    }
}
