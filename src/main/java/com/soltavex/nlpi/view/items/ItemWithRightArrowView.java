/*
 * Row with a title and an arrow image, built either in code or from XML, where only the XML path
 * reads the title from an attribute. Both constructors inflate the same layout into this view and
 * keep the title and arrow children in fields. The overridden state getters copy this view's
 * selected and pressed state onto the arrow each time they are called.
 */
package com.soltavex.nlpi.view.items;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltavex.nlpi.R;

public class ItemWithRightArrowView extends RelativeLayout {
    private TextView mTitleTV;
    private ImageView mArrowIV;

    /**
     * This is the constructor used when rows are built in code. The title stays as the layout
     * defines it until setTitleText is called.
     */
    public ItemWithRightArrowView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_with_right_arrow, this, true);

        mTitleTV = view.findViewById(R.id.item_with_right_arrow_tv_title);
        mArrowIV = view.findViewById(R.id.item_with_right_arrow_iv_arrow);
    }

    public ItemWithRightArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemWithRightArrowView);

        String text = a.getString(R.styleable.ItemWithRightArrowView_item_text);

        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_with_right_arrow, this, true);

        mTitleTV = view.findViewById(R.id.item_with_right_arrow_tv_title);
        mTitleTV.setText(text);

        mArrowIV = view.findViewById(R.id.item_with_right_arrow_iv_arrow);
    }

    @Override
    public boolean isSelected() {
        // The arrow takes on the row's selected state only at the moment this getter runs. Nothing
        // else in this class pushes the state to it.
        mArrowIV.setSelected(super.isSelected());
        return super.isSelected();
    }

    @Override
    public boolean isPressed() {
        // Same pattern as isSelected, applied to pressed state.
        mArrowIV.setPressed(super.isPressed());
        return super.isPressed();
    }

    public void setTitleText(String text) {
        mTitleTV.setText(text);
    }
}
