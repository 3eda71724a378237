/*
 * Compound row that inflates an icon and a title into itself and styles both from XML attributes,
 * each falling back to a default when the attribute is absent. The only constructor takes an
 * AttributeSet, so the row is built from layout XML.
 */
package com.soltavex.nlpi.view.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soltavex.nlpi.R;

public class ItemWithLeftIcon extends RelativeLayout{

    public ItemWithLeftIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemWithLeftIcon);

        int iconSrcId = a.getResourceId(R.styleable.ItemWithLeftIcon_icon_src, R.mipmap.nlpi_logo);
        String text = a.getString(R.styleable.ItemWithLeftIcon_icon_title_text);
        // The default is 14sp converted to pixels with the display metrics, so with a scaled
        // density of 2 it becomes 28px. getDimension also returns pixels, which is why the size is
        // later applied with COMPLEX_UNIT_PX and not SP.
        float iconTitleTextSize = a.getDimension(R.styleable.ItemWithLeftIcon_icon_title_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        int iconTitleTextColor = a.getColor(R.styleable.ItemWithLeftIcon_icon_title_text_color, ContextCompat.getColor(context, R.color.gray_8c));

        // All attribute values are copied into locals first, because the TypedArray must not be
        // read after it is recycled.
        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root and attachToRoot true, the layout's views become children of this
        // RelativeLayout and the returned view is this, so the lookups below search those
        // children.
        View view = inflater.inflate(R.layout.item_with_left_icon, this, true);

        ImageView iconIV = view.findViewById(R.id.item_with_left_icon_iv_icon);
        iconIV.setImageResource(iconSrcId);

        TextView descriptionTV = view.findViewById(R.id.item_with_left_icon_tv_title);
        // text is null when icon_title_text is absent, and setText(null) leaves the title empty.
        descriptionTV.setText(text);
        descriptionTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, iconTitleTextSize);
        descriptionTV.setTextColor(iconTitleTextColor);
    }
}
