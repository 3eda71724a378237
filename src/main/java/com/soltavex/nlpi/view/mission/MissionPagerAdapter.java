/*
 * Provides the mission screen's tab pages to a ViewPager. MissionPagerModule decides how many
 * pages there are, their order and their titles. getItem creates a new MissionListFragment or
 * RewardListFragment for the matching ordinal.
 */
package com.soltavex.nlpi.view.mission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class MissionPagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public MissionPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The page count equals the number of MissionPagerModule constants.
        return MissionPagerModule.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == MissionPagerModule.MISSION.ordinal()) {
            return MissionListFragment.newInstance();
        } else if (position == MissionPagerModule.REWARD.ordinal()) {
            return RewardListFragment.newInstance();
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(MissionPagerModule.values()[position].getTitleResId());
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // destroys and recreates each fragment.
        return POSITION_NONE;
    }
}
