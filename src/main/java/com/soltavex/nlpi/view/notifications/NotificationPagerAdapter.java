/*
 * The three tabs of the notification centre: library activities, announcements and the
 * notification history (the tab the centre opens on).
 */
package com.soltavex.nlpi.view.notifications;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soltavex.nlpi.R;

/**
 * Pages that leave the pager's window can be destroyed, and getItem builds each one fresh when it
 * is needed again.
 */
public class NotificationPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Index i titles page i of getItem, and the array length sets the page count.
     */
    private static final int[] TITLES = {R.string.info_pager_title_activity, R.string.info_pager_title_announce,
            R.string.info_pager_title_notification};

    private final Context mContext;

    public NotificationPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 or 1 yields the history page.
        if (position == 0) {
            return ActivityInfoMainFragment.newInstance();
        } else if (position == 1) {
            return AnnounceInfoMainFragment.newInstance();
        }
        return NotificationHistoryFragment.newInstance();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // position must be within 0 to 2, or the array access throws.
        return mContext.getString(TITLES[position]);
    }
}
