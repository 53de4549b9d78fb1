/*
 * Application startup that initializes Realm, the dependency container and locale settings before
 * any screen runs, so presenters can call DIConfiguration providers.
 */
package com.garvalix.quran_hakim.view.activities;

import android.app.Application;

import com.google.android.exoplayer2.Configuration.LocaleConfiguration;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import io.realm.Realm;

public class QuranHakimAppBase extends Application {

    @Override
    public void onCreate() {
        Realm.init(this);
        DIConfiguration.init();
        LocaleConfiguration.init();
        LocaleConfiguration.getInstance().applyLocalization(getResources());
        super.onCreate();
    }
}
