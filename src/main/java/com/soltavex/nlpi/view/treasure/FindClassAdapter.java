/*
 * Fills a grid with one cell per image, showing the image above its name in the custom font. Each
 * name's color is chosen by position from the TextColor palette. getView reuses a recycled cell
 * when one is passed in and fills it in again.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavex.nlpi.R;

public class FindClassAdapter extends BaseAdapter {

    private Context context;
    /**
     * Indexed by the same position as imageId, so it must be at least as long as imageId.
     */
    private final String[] className;
    private final int[] imageId;
    private Typeface ttfFace;
    /**
     * Ten colors indexed by cell position, so the adapter can show at most ten cells. Index 0
     * colors the first cell.
     */
    public static int[] TextColor = new int[]{R.color.treasure_class_0,R.color.treasure_class_1, R.color.treasure_class_2,R.color.treasure_class_3, R.color.treasure_class_4,R.color.treasure_class_5,
            R.color.treasure_class_6, R.color.treasure_class_7, R.color.treasure_class_8, R.color.treasure_class_9};


    public FindClassAdapter(Context context, int[] imgidArray, String[] classNameArray) {

        this.context = context;
        this.imageId = imgidArray;
        this.className = classNameArray;
        ttfFace = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
    }

    @Override
    public int getCount() {
        // The cell count comes from the image array alone.
        return imageId.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so click handlers have to work from the
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout params are not applied
            // by the inflater.
            convertView = inflater.inflate(R.layout.item_class_gridview, null);
        }
            // Every field is set again on each call, so a recycled cell shows no leftover image,
            // text or color.
            ImageView pic = (ImageView) convertView.findViewById(R.id.item_class_gridview_fl_iv);
            pic.setImageResource(imageId[position]);
            TextView name = (TextView) convertView.findViewById(R.id.item_class_gridview_fl_tv);
            name.setTypeface(ttfFace);
            name.setText(className[position]);
            name.setTextColor(context.getResources().getColor(TextColor[position]));
        return convertView;
    }
}
