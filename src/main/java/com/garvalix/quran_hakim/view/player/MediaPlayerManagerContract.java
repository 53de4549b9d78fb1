/*
 * Play-list navigation and pause for a media player. Each call takes a Context and reports through
 * the callback either the Sura that can play or a string resource id saying why it cannot.
 */
package com.garvalix.quran_hakim.view.player;

import android.content.Context;
import android.support.annotation.StringRes;

import com.garvalix.quran_hakim.model.local.entity.Sura;

public interface MediaPlayerManagerContract {

    interface MediaPlayerPlayCallback {
        void ableToPlay(Sura sura);
        void unableToPlay(@StringRes int errorCode);
    }

    void playNextFromPlayList(Context context, MediaPlayerManagerContract.MediaPlayerPlayCallback callback);

    void playPreviousFromPlayList(Context context, MediaPlayerManagerContract.MediaPlayerPlayCallback callback);

    void pause(Context context, MediaPlayerPlayCallback callback);
}
