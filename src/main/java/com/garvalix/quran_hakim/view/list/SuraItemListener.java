/*
 * Callbacks from sura list items: an audio click carrying position and resource id, and a request
 * to open the video player.
 */
package com.garvalix.quran_hakim.view.list;

public interface SuraItemListener {

    void onAudioSuraClick(int position, int resId);

    void onOpeningVideoPlayer();
}
