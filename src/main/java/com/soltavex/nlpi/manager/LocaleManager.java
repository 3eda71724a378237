/*
 * The app's language. The chosen language tag is kept in preferences; until one is chosen the
 * device language is used. setLocale applies it to a context, so every activity built on
 * BaseActivity shows its resources in that language.
 */
package com.soltavex.nlpi.manager;

import android.content.Context;
import android.content.res.Configuration;

import com.soltavex.nlpi.tool.PreferencesTools;

import java.util.Locale;

public class LocaleManager {
    private static final String KEY_LANGUAGE = "key_preferences_language";

    /**
     * A language tag such as "zh-TW" or "en-US"; callers test it with contains("en").
     */
    public static String getLanguage(Context context) {
        String language = PreferencesTools.getInstance().getProperty(context, KEY_LANGUAGE);
        return language != null ? language : Locale.getDefault().toLanguageTag();
    }

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    /**
     * Stores the chosen language and returns the context with it applied.
     */
    public static Context setNewLocale(Context context, String language) {
        PreferencesTools.getInstance().saveProperty(context, KEY_LANGUAGE, language);
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = Locale.forLanguageTag(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
