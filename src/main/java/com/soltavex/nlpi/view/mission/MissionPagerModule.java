package com.soltavex.nlpi.view.mission;

import com.soltavex.nlpi.R;

/**
 * The tabs in display order, each with its title string resource; the adapter matches pages to
 * constants by ordinal.
 */
public enum MissionPagerModule {
    MISSION(R.string.info_pager_title_mission), REWARD(R.string.info_pager_title_reward);

    private int mTitleResId;

    MissionPagerModule(int resId) {
        this.mTitleResId = resId;
    }

    public int getTitleResId() {
        return mTitleResId;
    }
}
