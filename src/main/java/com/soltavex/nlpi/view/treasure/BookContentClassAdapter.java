/*
 * The category icons of one book on its content page, drawn like BookClassAdapter in the
 * content page's own cell layout.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Context;

import com.soltavex.nlpi.R;

public class BookContentClassAdapter extends BookClassAdapter {

    public BookContentClassAdapter(Context context, String[] categories) {
        super(context, categories, R.layout.item_book_content_gridview, R.id.item_book_content_gridview_fl_iv);
    }
}
