/*
 * Fills a grid with one cell per image, the image above its name in the custom font. Used for the
 * subcategories of a category group and for the members of a study group.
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

public class ClassDetailAdapter extends BaseAdapter {

    private final Context context;
    private final int[] imageId;
    /** Paired with imageId by index. */
    private final String[] className;
    private final Typeface ttfFace;

    public ClassDetailAdapter(Context context, int[] imgidArray, String[] classNameArray) {
        this.context = context;
        this.imageId = imgidArray;
        this.className = classNameArray;
        ttfFace = Typeface.createFromAsset(context.getAssets(), "fonts/hei01bz.ttc");
    }

    @Override
    public int getCount() {
        return imageId.length;
    }

    @Override
    public Object getItem(int position) {
        return className[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class_gridview, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.item_class_gridview_fl_iv)).setImageResource(imageId[position]);
        TextView name = convertView.findViewById(R.id.item_class_gridview_fl_tv);
        name.setTypeface(ttfFace);
        name.setText(className[position]);
        return convertView;
    }
}
