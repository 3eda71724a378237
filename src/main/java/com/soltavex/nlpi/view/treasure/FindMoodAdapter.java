/*
 * Fills a grid with one cell per image, showing the image and its name in the custom font. It
 * matches the class adapter but leaves the text color as set by the item layout. Recycled cells
 * are reused and refilled.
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

public class FindMoodAdapter extends BaseAdapter {

    private Context context;
    /**
     * Names are read at the same positions as imageId, so this array must be at least as long.
     */
    private final String[] className;
    private final int[] imageId;
    private Typeface ttfFace;


    public FindMoodAdapter(Context context, int[] imgidArray, String[] classNameArray) {

        this.context = context;
        this.imageId = imgidArray;
        this.className = classNameArray;
        ttfFace = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
    }

    @Override
    public int getCount() {
        // The image array alone sets the cell count.
        return imageId.length;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so listeners must rely on the position.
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
            convertView = inflater.inflate(R.layout.item_mood_gridview, null);
        }
        // The image and name are set again on every call, so a recycled cell never keeps an old
        // mood.
        ImageView pic = (ImageView) convertView.findViewById(R.id.item_mood_gridview_fl_iv);
        pic.setImageResource(imageId[position]);
        TextView name = (TextView) convertView.findViewById(R.id.item_mood_gridview_fl_tv);
        name.setTypeface(ttfFace);
        name.setText(className[position]);
        return convertView;
    }
}
