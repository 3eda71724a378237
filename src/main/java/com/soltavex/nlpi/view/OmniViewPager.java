/*
 * A ViewPager whose swiping can be switched off with the slide_paging_enabled attribute of the
 * OmniViewPager styleable (on by default); tabs and setCurrentItem still change pages.
 */
package com.soltavex.nlpi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.soltavex.nlpi.R;

public class OmniViewPager extends ViewPager {

    private boolean mSlidePagingEnabled = true;

    public OmniViewPager(Context context) {
        super(context);
    }

    public OmniViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OmniViewPager);
        mSlidePagingEnabled = a.getBoolean(R.styleable.OmniViewPager_slide_paging_enabled, true);
        a.recycle();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mSlidePagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mSlidePagingEnabled && super.onTouchEvent(ev);
    }
}
