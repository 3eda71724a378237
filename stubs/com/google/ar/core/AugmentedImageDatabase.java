/*
 * Stand-in for ARCore's AugmentedImageDatabase (ARCore is not served here): it keeps the named
 * reference images it is given.
 */
package com.google.ar.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class AugmentedImageDatabase {

    private final List<String> names = new ArrayList<>();
    private final List<Bitmap> images = new ArrayList<>();

    public AugmentedImageDatabase(Session session) {
    }

    /** Returns the index of the added image. */
    public int addImage(String name, Bitmap image) {
        names.add(name);
        images.add(image);
        return names.size() - 1;
    }
}
