/*
 * Feeds a ViewPager with one page per GuidePagerModule value. Each ordinal maps to the map,
 * floor-list or theme-list fragment, and tab titles come from the enum's string resources.
 */
package com.soltavex.nlpi.view.theme_guide;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soltavex.nlpi.view.navi.NaviMainFragment;

public class GuidePagerAdapter extends FragmentStatePagerAdapter {

    private Context mContext;

    public GuidePagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        // The page count follows the enum, so a new enum value needs a matching branch in getItem;
        // otherwise that page becomes null.
        return GuidePagerModule.values().length;
    }

    @Override
    public Fragment getItem(int position) {
        // Pages are matched by ordinal, so reordering the enum reorders the pages and their titles
        // together.
        if (position == GuidePagerModule.MAP.ordinal()) {
            return NaviMainFragment.newInstance();
        } else if (position == GuidePagerModule.FLOOR.ordinal()) {
            return GuideFloorListFragment.newInstance();
        } else if (position == GuidePagerModule.THEME.ordinal()) {
            return GuideThemeListFragment.newInstance();
        } else {
            return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(GuidePagerModule.values()[position].getTitleResId());
    }

    /**
     * Returning POSITION_NONE makes the pager drop and recreate its child fragments on every data set change.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
