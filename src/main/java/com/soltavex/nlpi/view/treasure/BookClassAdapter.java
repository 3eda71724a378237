/*
 * Shows a book's categories as a grid of category icons. A category arrives as its index in
 * ClassDetailData.allImgId written as a string ("16" is icon_week), the same code that
 * ClassDetailFragment sends as a category. updateImageId swaps in the categories of another book.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.soltavex.nlpi.R;

public class BookClassAdapter extends BaseAdapter {

    private final Context context;
    private final int layoutId;
    private final int imageViewId;
    private String[] categories;

    public BookClassAdapter(Context context, String[] categories) {
        this(context, categories, R.layout.item_books_gridview, R.id.item_books_gridview_fl_iv);
    }

    protected BookClassAdapter(Context context, String[] categories, int layoutId, int imageViewId) {
        this.context = context;
        this.categories = categories == null ? new String[0] : categories;
        this.layoutId = layoutId;
        this.imageViewId = imageViewId;
    }

    public void updateImageId(String[] categories) {
        this.categories = categories == null ? new String[0] : categories;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return categories.length;
    }

    @Override
    public Object getItem(int position) {
        return categories[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        ((ImageView) convertView.findViewById(imageViewId))
                .setImageResource(ClassDetailData.allImgId[Integer.parseInt(categories[position])]);
        return convertView;
    }
}
