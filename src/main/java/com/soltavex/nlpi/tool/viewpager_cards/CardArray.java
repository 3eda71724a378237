/*
 * The cards of the reading game's book pager: one card per recommended book, in the order of the
 * data, so a card's position is also its index into the recommendation array.
 */
package com.soltavex.nlpi.tool.viewpager_cards;

import com.soltavex.nlpi.module.booking.BookRecommendData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CardArray {
    private final List<BookRecommendData> mCardItems = new ArrayList<>();

    public void parseData(BookRecommendData[] bookRecommendData) {
        mCardItems.clear();
        Collections.addAll(mCardItems, bookRecommendData);
    }

    public List<BookRecommendData> getmCardItems() {
        return mCardItems;
    }
}
