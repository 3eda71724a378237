/*
 * A pager adapter whose pages are cards: ShadowTransformer reads each card and its resting
 * elevation to lift and grow the card in front while the pager is swiped.
 */
package com.soltavex.nlpi.tool.viewpager_cards;

import androidx.cardview.widget.CardView;

public interface CardAdapter {
    /**
     * The card in front is raised to this many times the resting elevation.
     */
    int MAX_ELEVATION_FACTOR = 8;

    float getBaseElevation();

    CardView getCardViewAt(int position);

    int getCount();
}
