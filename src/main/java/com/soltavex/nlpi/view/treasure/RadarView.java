/*
 * A radar chart of the user's feeling values: a web of rings and spokes, one spoke per value, and
 * a filled polygon whose corners lie at value / Tools.userFeelingRadarMax along the spokes (values
 * above the maximum reach the outer ring). The view is square, sized by its width.
 */
package com.soltavex.nlpi.view.treasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.soltavex.nlpi.tool.Tools;

import java.util.ArrayList;

public class RadarView extends View {

    private final Paint mMainPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private ArrayList<Float> mData = new ArrayList<>();

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMainPaint.setStyle(Paint.Style.STROKE);
        mMainPaint.setColor(Color.GRAY);
        mValuePaint.setStyle(Paint.Style.FILL);
        mValuePaint.setColor(Color.argb(160, 255, 160, 0));
    }

    public void setData(ArrayList<Float> data) {
        mData = data;
        invalidate();
    }

    /** Sets the alpha of the web; 0 hides it and leaves only the value polygon. */
    public void setMainPaintAlpha(int alpha) {
        mMainPaint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mData.size();
        if (count < 3) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        for (int ring = 1; ring <= Tools.userFeelingRadarMax; ring++) {
            drawPolygon(canvas, cx, cy, radius * ring / Tools.userFeelingRadarMax, null, mMainPaint);
        }
        for (int i = 0; i < count; i++) {
            canvas.drawLine(cx, cy, pointX(cx, radius, i, count), pointY(cy, radius, i, count), mMainPaint);
        }
        drawPolygon(canvas, cx, cy, radius, mData, mValuePaint);
    }

    /** Draws a closed polygon; with values, each corner is scaled by its value over the maximum. */
    private void drawPolygon(Canvas canvas, float cx, float cy, float radius, ArrayList<Float> values, Paint paint) {
        int count = mData.size();
        mPath.reset();
        for (int i = 0; i < count; i++) {
            float r = values == null ? radius : radius * Math.min(values.get(i), Tools.userFeelingRadarMax) / Tools.userFeelingRadarMax;
            if (i == 0) {
                mPath.moveTo(pointX(cx, r, i, count), pointY(cy, r, i, count));
            } else {
                mPath.lineTo(pointX(cx, r, i, count), pointY(cy, r, i, count));
            }
        }
        mPath.close();
        canvas.drawPath(mPath, paint);
    }

    // The first spoke points straight up, the others follow clockwise.
    private float pointX(float cx, float r, int i, int count) {
        return (float) (cx + r * Math.sin(2 * Math.PI * i / count));
    }

    private float pointY(float cy, float r, int i, int count) {
        return (float) (cy - r * Math.cos(2 * Math.PI * i / count));
    }
}
