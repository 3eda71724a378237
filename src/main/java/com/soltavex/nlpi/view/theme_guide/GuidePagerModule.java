/*
 * Lists the guide pager's pages in display order, each with its title string resource; each
 * value's ordinal is its page position.
 */
package com.soltavex.nlpi.view.theme_guide;

import com.soltavex.nlpi.R;

public enum GuidePagerModule {
    MAP(R.string.info_pager_title_map),
    FLOOR(R.string.info_pager_title_floor),
    THEME(R.string.info_pager_title_theme);

    private int mTitleResId;

    GuidePagerModule(int titleResId){
        mTitleResId = titleResId;
    }

    public int getTitleResId(){
        return mTitleResId;
    }
}
