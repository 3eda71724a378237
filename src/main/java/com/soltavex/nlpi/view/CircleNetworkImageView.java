/*
 * A Volley NetworkImageView drawn as a circle. The civ_* attributes of the CircleNetworkImageView
 * styleable set an optional ring: civ_border_width and civ_border_color draw it, and
 * civ_border_overlay lets it lie over the picture instead of around it.
 */
package com.soltavex.nlpi.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.soltavex.nlpi.R;

public class CircleNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mBorderWidth;
    private boolean mBorderOverlay;

    public CircleNetworkImageView(Context context) {
        this(context, null);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleNetworkImageView);
        mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleNetworkImageView_civ_border_width, 0);
        mBorderPaint.setColor(a.getColor(R.styleable.CircleNetworkImageView_civ_border_color, Color.BLACK));
        mBorderOverlay = a.getBoolean(R.styleable.CircleNetworkImageView_civ_border_overlay, false);
        a.recycle();
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // Without overlay the picture shrinks so the ring sits around it.
        float imageRadius = mBorderOverlay ? radius : radius - mBorderWidth;
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, imageRadius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        if (mBorderWidth > 0) {
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
