/*
 * Starts the main activity, waits until the people total shows a number, then prints every visible
 * non-empty text on the home screen in depth-first order. It also renders the whole window into a
 * PNG file. collect walks the view tree recursively and gathers the texts into one shared list,
 * and the native graphics mode set on the class makes the drawing produce real pixels.
 */
package com.soltavex.nlpi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity under its host (Robolectric) against the stand-in server. Prints the
 * texts the home screen shows and saves a picture of it as target/home.png. Run with
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        MainActivity a = startMain();
        TextView total = a.findViewById(R.id.activity_main_total_people);
        // Waits up to 5000 ms for a digit in the total, so the texts are read only after the count
        // has arrived.
        waitFor(() -> total.getText().toString().matches(".*\\d.*"), 5000);
        List<String> texts = new ArrayList<>();
        collect(a.findViewById(android.R.id.content), texts);
        System.out.println("Home screen:");
        for (String t : texts) System.out.println("  " + t);

        View root = a.getWindow().getDecorView();
        // The decor view covers the whole window, so the bitmap takes the full laid-out window
        // size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getAbsolutePath());
    }

    private static void collect(View v, List<String> texts) {
        // A hidden or gone view is skipped together with all of its children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
