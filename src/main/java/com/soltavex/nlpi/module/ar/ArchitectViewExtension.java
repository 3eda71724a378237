/*
 * Base of the classes that feed data into an AR view (see PoiDataFromApplicationModelExtension).
 * The activity is kept in a static field because the AR activity reads it to show dialogs and
 * read preferences of the extension currently loaded.
 */
package com.soltavex.nlpi.module.ar;

import android.app.Activity;

import com.evvivo.architect.ArchitectView;

public class ArchitectViewExtension {

    public static Activity activity;
    protected final ArchitectView architectView;

    public ArchitectViewExtension(Activity activity, ArchitectView architectView) {
        ArchitectViewExtension.activity = activity;
        this.architectView = architectView;
    }
}
