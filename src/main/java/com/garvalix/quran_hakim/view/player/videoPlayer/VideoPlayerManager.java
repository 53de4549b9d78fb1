/*
 * Keeps a video playlist of Suras and which entry is current, then steps through it. Each prepare
 * method replaces the whole list and sets the current Sura. Next and previous locate the current
 * entry by index, move one step, and report through the callback either the new Sura or an error
 * string resource. Pause does nothing here.
 */
package com.garvalix.quran_hakim.view.player.videoPlayer;

import android.content.Context;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.player.MediaPlayerManagerContract;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayerManager implements MediaPlayerManagerContract {

    /**
     * The index lookup returns this when the current Sura is not in the list. Next then resolves
     * to index 0, while previous resolves to -2 and reports the first-sura error.
     */
    private final int INVALID_POSITION = -1;
    private List<Sura> currentVideoList = new ArrayList<>(0);
    private Sura currentPlayingSura = new Sura();

    public void prepareVideoPlaylist(List<Sura> playList, Sura selectedSura, int videoId) {
        currentVideoList.clear();
        currentVideoList.addAll(playList);
        // Uses the list's own matching instance so later index lookups can find it; otherwise
        // selectedSura is kept as given.
        currentPlayingSura = searchSuraWithPart(selectedSura, videoId);
    }

    public void prepareDownloadedVideoPlaylist(List<Sura> trackList, Sura selectedSura) {
        currentVideoList.clear();
        currentVideoList.addAll(trackList);
        currentPlayingSura = selectedSura;
    }

    @Override
    public void pause(Context context, MediaPlayerPlayCallback callback) {
        // ignore this method, it just implemented be compatible with MediaPlayerManagerContract
    }

    @Override
    public void playNextFromPlayList(Context context, MediaPlayerPlayCallback callback) {
        // Example with five entries: current at index 2 gives 3, which plays. Current at index 4
        // gives 5, which is not below 5, so error_last_sura is reported.
        int currentSuraIndex = getCurrentSuraPositionFromPlaylist(), requestedSuraIndex = currentSuraIndex + 1;

        if (requestedSuraIndex < currentVideoList.size()) {
            currentPlayingSura = currentVideoList.get(requestedSuraIndex);
            callback.ableToPlay(currentPlayingSura);
        } else callback.unableToPlay(R.string.error_last_sura);
    }

    @Override
    public void playPreviousFromPlayList(Context context, MediaPlayerPlayCallback callback) {
        int currentSuraIndex = getCurrentSuraPositionFromPlaylist(), requestedSuraIndex = currentSuraIndex - 1;

        if (requestedSuraIndex >= 0) {
            currentPlayingSura = currentVideoList.get(requestedSuraIndex);
            callback.ableToPlay(currentPlayingSura);
        } else callback.unableToPlay(R.string.error_first_sura);
    }

    public Sura getCurrentPlayingSura() {
        return currentPlayingSura;
    }

    private int getCurrentSuraPositionFromPlaylist() {
        for (int i = 0; i < currentVideoList.size(); i++) {
            // An entry matches only when both the sura number and the first video's id agree.
            // Every compared Sura therefore needs at least one video, or get(0) throws.
            if (currentVideoList.get(i).getSuraNum() == currentPlayingSura.getSuraNum() &&
                    currentVideoList.get(i).getVideos().get(0).getId() == currentPlayingSura.getVideos().get(0).getId()) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    private Sura searchSuraWithPart(Sura selectedSura, int videoId) {
        for (int i = 0; i < currentVideoList.size(); i++) {
            if (currentVideoList.get(i).getSuraNum() == selectedSura.getSuraNum() &&
                    currentVideoList.get(i).getVideos().get(0).getId() == videoId) return currentVideoList.get(i);
        }
        return selectedSura;
    }

}
