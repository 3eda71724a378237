/*
 * Turns a small view (a number or name on a circle background) into a bitmap, for use as a map
 * marker icon. The view is laid out square so its background draws as a circle.
 */
package com.soltavex.nlpi.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

public class NameCircleViewMaker {
    private static NameCircleViewMaker sNameCircleViewMaker;

    public static NameCircleViewMaker getInstance() {
        if (sNameCircleViewMaker == null) {
            sNameCircleViewMaker = new NameCircleViewMaker();
        }
        return sNameCircleViewMaker;
    }

    public Bitmap getBitmapFromView(TextView view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        int size = Math.max(view.getMeasuredWidth(), view.getMeasuredHeight());
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
