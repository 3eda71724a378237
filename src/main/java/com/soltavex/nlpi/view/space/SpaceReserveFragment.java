/*
 * Shows a menu of three branches, each pushing a SpaceCategoryFragment built with that branch's
 * title string into the main container. The action bar title depends on MainActivity.reserveType,
 * so that value must be set before this view is created.
 */
package com.soltavex.nlpi.view.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soltavex.nlpi.MainActivity;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.manager.AnimationFragmentManager;
import com.soltavex.nlpi.module.OmniEvent;

import org.greenrobot.eventbus.EventBus;

public class SpaceReserveFragment extends Fragment{
    public static final String TAG = "fragment_tag_space_reserve";

    public static SpaceReserveFragment newInstance(){
        SpaceReserveFragment fragment = new SpaceReserveFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_space_reserve, container, false);
        // Only "on-site" swaps in the check title. Any other value keeps the layout's default
        // title.
        if (MainActivity.reserveType.equals("on-site")) {
            ((TextView) view.findViewById(R.id.fragment_space_reserve_tv_action_bar_title)).setText(getString(R.string.space_main_page_option_check));
        }
        view.findViewById(R.id.fragment_space_reserve_fl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        view.findViewById(R.id.fragment_space_reserve_fl_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts event type 19 with an empty payload, as the main space page does.
                EventBus.getDefault().post(new OmniEvent(19, ""));
            }
        });
        view.findViewById(R.id.fragment_space_reserve_iwrav_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // All three rows use the same tag, so the tag alone doesn't tell the branches
                // apart; only the title string passed in differs.
                openFragmentPage(SpaceCategoryFragment.newInstance(getString(R.string.museum_info_main_page_main)), "fragment_tag_space_category");
            }
        });
        view.findViewById(R.id.fragment_space_reserve_iwrav_lee_min).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                openFragmentPage(SpaceCategoryFragment.newInstance(getString(R.string.museum_info_main_page_lee_min)), "fragment_tag_space_category");
            }
        });
        view.findViewById(R.id.fragment_space_reserve_iwrav_chung_sing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFragmentPage(SpaceCategoryFragment.newInstance(getString(R.string.museum_info_main_page_chung_sing)), "fragment_tag_space_category");
            }
        });
        return view;
    }

    /**
     * Adds the page into MainActivity's activity_main_fl container through
     * AnimationFragmentManager.
     */
    private void openFragmentPage(Fragment fragment, String fragmentTag) {
        AnimationFragmentManager.getInstance().addFragmentPage(getActivity(), R.id.activity_main_fl, fragment, fragmentTag);
    }
}
