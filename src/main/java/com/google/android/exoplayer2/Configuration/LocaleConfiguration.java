package com.google.android.exoplayer2.Configuration;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Holds the locale the app runs in and applies it to resources.
 */
public class LocaleConfiguration {

    private static LocaleConfiguration instance;
    private Locale locale;

    /**
     * Must run before getInstance(), which returns null until then. Takes the default locale.
     */
    public static void init() {
        instance = new LocaleConfiguration();
        instance.locale = Locale.getDefault();
    }

    public static LocaleConfiguration getInstance() {
        return instance;
    }

    public Locale getLocale() {
        return locale;
    }

    public void applyLocalization(Resources resources) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Applies the locale to the activity's resources, unless they already use it and force is
     * false.
     */
    public void refreshLocale(Activity activity, boolean force) {
        Resources resources = activity.getResources();
        if (force || !locale.equals(resources.getConfiguration().locale))
            applyLocalization(resources);
    }
}
