/*
 * Drives the book pager of the reading game: while the pager is swiped the card coming to the
 * front grows and rises and the one leaving shrinks back. When a card settles in front it becomes
 * the current book (currentPosition, read by the screens that act on "this book") and the
 * category grid shows that book's categories.
 */
package com.soltavex.nlpi.tool.viewpager_cards;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.view.treasure.BookClassAdapter;

public class ShadowTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    /**
     * Index of the card in front, into the recommendation array the cards were built from.
     */
    public static int currentPosition = 0;

    private static final float SCALE_GAIN = 0.1f;

    private final ViewPager mViewPager;
    private final CardAdapter mAdapter;
    private final BookClassAdapter mBookClassAdapter;
    private final BookRecommendData[] mData;
    private float mLastOffset;
    private boolean mScalingEnabled;

    public ShadowTransformer(FragmentActivity activity, ViewPager viewPager, CardAdapter adapter, BookClassAdapter bookClassAdapter, BookRecommendData[] data) {
        mViewPager = viewPager;
        mAdapter = adapter;
        mBookClassAdapter = bookClassAdapter;
        mData = data;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * With scaling on, the card in front is drawn larger than its neighbours.
     */
    public void enableScaling(boolean enable) {
        CardView current = mAdapter.getCardViewAt(mViewPager.getCurrentItem());
        if (current != null && enable != mScalingEnabled) {
            float scale = enable ? 1 + SCALE_GAIN : 1;
            current.animate().scaleX(scale).scaleY(scale);
        }
        mScalingEnabled = enable;
    }

    @Override
    public void transformPage(View page, float position) {
        // The cards are scaled from onPageScrolled, which knows which two cards are moving.
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Swiping back makes the offset shrink: the card at position + 1 is then the one leaving.
        boolean goingBack = mLastOffset > positionOffset;
        int leaving = goingBack ? position + 1 : position;
        int coming = goingBack ? position : position + 1;
        float progress = goingBack ? 1 - positionOffset : positionOffset;
        mLastOffset = positionOffset;
        if (coming < mAdapter.getCount() && leaving < mAdapter.getCount()) {
            lift(mAdapter.getCardViewAt(leaving), 1 - progress);
            lift(mAdapter.getCardViewAt(coming), progress);
        }
    }

    private void lift(CardView card, float fraction) {
        if (card == null) {
            return;
        }
        if (mScalingEnabled) {
            card.setScaleX(1 + SCALE_GAIN * fraction);
            card.setScaleY(1 + SCALE_GAIN * fraction);
        }
        float base = mAdapter.getBaseElevation();
        card.setCardElevation(base + base * (CardAdapter.MAX_ELEVATION_FACTOR - 1) * fraction);
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        mBookClassAdapter.updateImageId(mData[position].getCategories());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
