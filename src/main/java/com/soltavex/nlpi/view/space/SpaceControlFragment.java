/*
 * Hosts a tabbed pager of control pages: ControlPagerAdapter feeds an OmniViewPager, and a
 * TabLayout is tied to that pager. The view is inflated once and cached in mView, so a later
 * onCreateView call returns the same view, pager and tabs instead of rebuilding them.
 */
package com.soltavex.nlpi.view.space;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.view.OmniViewPager;

public class SpaceControlFragment extends Fragment {

    public static final String TAG = "fragment_tag_space_control";

    private View mView;
    private OmniViewPager mViewPager;
    private TabLayout mTabLayout;



    public SpaceControlFragment() {
        // Required empty public constructor
    }

    public static SpaceControlFragment newInstance() {
        return new SpaceControlFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Building only on the first call keeps the adapter and tab setup from being repeated.
        if (null == mView) {

            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied from a container.
            mView = inflater.inflate(R.layout.fragment_space_control, null, false);

            mView.findViewById(R.id.fragment_mission_fl_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            mViewPager = (OmniViewPager) mView.findViewById(R.id.fragment_space_control_ovp);
            // The pager adapter is given this fragment's child manager, so the pages are owned by
            // this fragment.
            mViewPager.setAdapter(new ControlPagerAdapter(getChildFragmentManager(), getActivity()));

            mTabLayout = (TabLayout) mView.findViewById(R.id.fragment_space_control_tl);
            // Passing true makes the TabLayout rebuild its tabs whenever the pager's adapter data
            // changes.
            mTabLayout.setupWithViewPager(mViewPager, true);
        }
        return mView;
    }
}
