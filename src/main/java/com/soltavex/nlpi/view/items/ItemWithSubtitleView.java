/*
 * Row with a title, a subtitle and an arrow image, inflated into this view either in code or from
 * XML. It follows the arrow row: the XML constructor sets only the title, and the subtitle is
 * filled in later through its setter. The selected and pressed getters copy this view's state onto
 * the arrow whenever they are called.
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

public class ItemWithSubtitleView extends RelativeLayout {
    private TextView mTitleTV;
    private TextView mSubTitleTV;
    private ImageView mArrowIV;

    public ItemWithSubtitleView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_with_subtitle, this, true);

        mTitleTV = view.findViewById(R.id.item_with_subtitle_tv_title);
        mSubTitleTV = view.findViewById(R.id.item_with_subtitle_tv_subtitle);
        mArrowIV = view.findViewById(R.id.item_with_subtitle_iv_arrow);
    }

    public ItemWithSubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Reads the attribute set declared for ItemWithRightArrowView, so in XML the title comes
        // from the same item_text attribute the arrow row uses.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ItemWithRightArrowView);

        String text = a.getString(R.styleable.ItemWithRightArrowView_item_text);

        a.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_with_subtitle, this, true);

        mTitleTV = view.findViewById(R.id.item_with_subtitle_tv_title);
        mTitleTV.setText(text);

        // No attribute supplies the subtitle. It keeps the layout's text until setSubTitleText is
        // called.
        mSubTitleTV = view.findViewById(R.id.item_with_subtitle_tv_subtitle);
        mArrowIV = view.findViewById(R.id.item_with_subtitle_iv_arrow);
    }

    @Override
    public boolean isSelected() {
        // Copies the row's selected state onto the arrow only when this getter runs. isPressed
        // below does the same for pressed state.
        mArrowIV.setSelected(super.isSelected());
        return super.isSelected();
    }

    @Override
    public boolean isPressed() {
        mArrowIV.setPressed(super.isPressed());
        return super.isPressed();
    }

    public void setTitleText(String text) {
        mTitleTV.setText(text);
    }

    public void setSubTitleText(String text) {
        mSubTitleTV.setText(text);
    }
}
