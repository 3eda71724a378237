/*
 * Pages of the book pager: each page is a card with the book's cover and title.
 */
package com.soltavex.nlpi.tool.viewpager_cards;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;
import com.soltavex.nlpi.module.booking.BookRecommendData;
import com.soltavex.nlpi.network.NetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the book pager's pages as cards and keeps the live CardView of each position for
 * ShadowTransformer. The constructor fills mViews with nulls so there is one slot per book.
 * instantiateItem inflates a page, fills in the cover and title, records the card in its slot and
 * reads the base elevation from the first card it inflates. destroyItem removes the page and
 * empties its slot, so getCardViewAt returns null for any page the pager has not created or has
 * already destroyed.
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {
    private final FragmentActivity mActivity;
    private final List<BookRecommendData> mData;
    /**
     * Slot i holds the card of page i or null; it is sized from the list at construction, so the
     * list is expected to keep its size while the adapter lives.
     */
    private final List<CardView> mViews = new ArrayList<>();
    private float mBaseElevation;

    public CardPagerAdapter(FragmentActivity activity, List<BookRecommendData> data) {
        mActivity = activity;
        mData = data;
        for (int i = 0; i < data.size(); i++) {
            mViews.add(null);
        }
    }

    @Override
    public float getBaseElevation() {
        return mBaseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return mViews.get(position);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is enough
        // here.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_books_viewpager, container, false);
        BookRecommendData data = mData.get(position);
        NetworkManager.getInstance().setNetworkImage(mActivity, (NetworkImageView) view.findViewById(R.id.item_books_viewpager_niv),
                data.getBookcover(), R.mipmap.icon_book_no_pic, R.mipmap.icon_book_no_pic);
        ((TextView) view.findViewById(R.id.item_books_viewpager_tv)).setText(data.getTitle());
        CardView cardView = view.findViewById(R.id.item_books_viewpager_cardview);
        // Zero means the elevation has not been read yet; the first card's layout value is used,
        // e.g. 2 gives a maximum of 2 × 8 = 16.
        if (mBaseElevation == 0) {
            mBaseElevation = cardView.getCardElevation();
        }
        // The maximum is set up front so the card reserves shadow room for the full lift
        // ShadowTransformer applies.
        cardView.setMaxCardElevation(mBaseElevation * MAX_ELEVATION_FACTOR);
        mViews.set(position, cardView);
        // The page is added to the container before it is returned, as PagerAdapter requires.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        mViews.set(position, null);
    }
}
