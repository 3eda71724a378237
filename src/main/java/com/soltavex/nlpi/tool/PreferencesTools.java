/*
 * Stores app settings and cached data in the app's default SharedPreferences file. Every value is
 * kept as a string: strings as they are, anything else as Gson JSON, so a value saved as a boolean,
 * a number, an array or a model object reads back through getProperty(context, key, type).
 */
package com.soltavex.nlpi.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class PreferencesTools {
    private static PreferencesTools sPreferencesTools;
    private final Gson mGson = new Gson();
    private Context mAppContext;

    public static PreferencesTools getInstance() {
        if (sPreferencesTools == null) {
            sPreferencesTools = new PreferencesTools();
        }
        return sPreferencesTools;
    }

    /**
     * A caller may hand the activity of a page that has closed since (null): the application context
     * that an earlier call gave serves it.
     */
    private SharedPreferences getPreferences(Context context) {
        if (context != null) {
            mAppContext = context.getApplicationContext();
        }
        context = mAppContext;
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public void saveProperty(Context context, String key, Object value) {
        getPreferences(context).edit().putString(key, value instanceof String ? (String) value : mGson.toJson(value)).apply();
    }

    /**
     * The stored text, or null when nothing is stored under the key.
     */
    public String getProperty(Context context, String key) {
        return getPreferences(context).getString(key, null);
    }

    public <T> T getProperty(Context context, String key, Class<T> type) {
        String value = getProperty(context, key);
        if (value == null) {
            return null;
        }
        return type == String.class ? type.cast(value) : mGson.fromJson(value, type);
    }

    public void removeProperty(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
