/*
 * Base of the app's activities: applies the language chosen through LocaleManager to the
 * activity's context before anything is inflated.
 */
package com.soltavex.nlpi;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.soltavex.nlpi.manager.LocaleManager;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
