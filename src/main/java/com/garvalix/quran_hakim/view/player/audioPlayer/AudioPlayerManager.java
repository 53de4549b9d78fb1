/*
 * Keeps the current playlist and track index, and turns playback commands into intents built by
 * PlayerUtility and started as a service. Choosing a track sends a play intent carrying an
 * AudioRequest. That request points at the local file when the sura is downloaded and storage
 * access is allowed, and at its remote URL otherwise. Next, previous and completion requests move
 * the shared index within the playlist bounds, showing a toast and returning null at either end.
 * Pause, next, previous, close and seek send action-only intents, and seek adds a position extra.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.widget.Toast;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.LocalRepository;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.util.DIConfiguration;
import com.garvalix.quran_hakim.view.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class AudioPlayerManager {

    /**
     * Starts empty, so a list must be supplied through playPlaylist before any index can be read.
     */
    private List<Sura> playlist = new ArrayList<>();

    private Sura playingTrack;
    /**
     * -1 means no track has been chosen; the next and previous requests keep it within
     * 0..playlist.size()-1.
     */
    private int trackPosition = -1;

    @PlaylistType
    int playlistType = PlaylistType.UNSPECIFIED;

    private LocalRepository localRepository;

    public AudioPlayerManager() {
        // Taken from the DIConfiguration singleton; used to check download state and build local
        // file paths.
        localRepository = DIConfiguration.getInstance().provideLocalDataRepo();
    }

    /**
     * Example: if the type and position already match the arguments, the current track is simply
     * sent again. With the same type but position 5, the stored playlist is kept, the passed
     * tracks are ignored, and element 5 becomes playingTrack. The position must lie inside the
     * chosen list, or get throws IndexOutOfBoundsException.
     */
    public void playPlaylist(Context context, List<Sura> tracks, @PlaylistType int playlistType, int trackPosition) {
        // Same playlist type and same position: just play the current track again.
        if (this.playlistType == playlistType && this.trackPosition == trackPosition) {
            playTrack(context);
        } else {
            // If the requested playlist type differs from the current one, take the new tracks.
            if (this.playlistType != playlistType) {
                playlist = tracks;
            }
            this.trackPosition = trackPosition;
            // Set current's playing track
            playingTrack = playlist.get(this.trackPosition);
            // Start playing
            playTrack(context);
        }
    }

    /**
     * Asks the player service to play the current track.
     */
    public void playTrack(Context context) {
        Intent playerIntent = PlayerUtility.getAudioIntent(context, "music.player.Playing");
        // The request is built at send time, so it reflects the track's current download state; it
        // is null when no track is set.
        playerIntent.putExtra("audioRequest", mapTrackToAudioRequest(context));
        context.startService(playerIntent);
    }

    /**
     * Asks the player service to pause the current playback.
     */
    public void pauseTrack(Context context) {
        Intent playerIntent = PlayerUtility.getAudioIntent(context, "music.player.Paused");
        context.startService(playerIntent);
    }

    /**
     * Maps the playing {@linkplain Sura} into an {@linkplain AudioRequest}
     *
     * @param context The context
     */
    private AudioRequest mapTrackToAudioRequest(Context context) {
        AudioRequest audioRequest = null;
        try {
            // A null playingTrack makes this line throw; the exception is caught and null is
            // returned instead.
            audioRequest = new AudioRequest(getProperTrackUri(context), playingTrack.getName(), playingTrack.getReciter(), playingTrack.getSuraNum());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return audioRequest;
    }

    /**
     * Devices that need no runtime permission skip the check and go straight to the download
     * lookup.
     */
    private String getProperTrackUri(Context context) {
        // Without storage permission only the remote URL can be used.
        if (Utilities.doesAppNeedPermission()) {
            if (Utilities.isPermissionGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")) {
                return getProperTrackUriWithoutAskForPermission();
            } else {
                return playingTrack.getAudioUrl();
            }
        } else {
            return getProperTrackUriWithoutAskForPermission();
        }
    }

    private String getProperTrackUriWithoutAskForPermission() {
        // A downloaded sura plays from the path the repository builds for it; otherwise it plays
        // from its audio URL.
        boolean isDownloaded = localRepository.isSuraAudioDownloaded(playingTrack);
        return isDownloaded ? localRepository.createAudioDestinationPath(playingTrack) : playingTrack.getAudioUrl();
    }

    public void playNextTrack(Context context) {
        // Sends only the action with no extras, unlike playTrack, which attaches an AudioRequest.
        Intent playerIntent = PlayerUtility.getAudioIntent(context, "music.player.next");
        context.startService(playerIntent);
    }

    public void playPreviousTrack(Context context) {
        Intent playerIntent = PlayerUtility.getAudioIntent(context, "music.player.previous");
        context.startService(playerIntent);
    }

    AudioRequest getNextAudioRequest(Context context) {
        AudioRequest result = null;
        // Example: with 114 tracks at position 113, the test 114 < 114 fails, so error_last_sura
        // is shown, null is returned and the position stays 113.
        if (trackPosition + 1 < playlist.size()) {
            trackPosition++;
            playingTrack = playlist.get(trackPosition);
            result = mapTrackToAudioRequest(context);
        } else {
            showMessage(context, R.string.error_last_sura);
        }
        return result;
    }

    AudioRequest getPreviousAudioRequest(Context context) {
        AudioRequest result = null;
        // At position 0 the test fails, so the position stays 0, error_first_sura is shown and
        // null is returned.
        if (trackPosition - 1 >= 0) {
            trackPosition--;
            playingTrack = playlist.get(trackPosition);
            result = mapTrackToAudioRequest(context);
        } else {
            showMessage(context, R.string.error_first_sura);
        }
        return result;
    }

    private void showMessage(Context context, @StringRes int resString) {
        String message = context.getString(resString);
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    AudioRequest onCompleteRequest(Context context) {
        // Completion advances exactly like a next request, so after the last track this returns
        // null and shows the last-sura message.
        return getNextAudioRequest(context);
    }

    /**
     * Requests the playback to stop
     */
    public void stop(Context context) {
        Intent playerIntent = PlayerUtility.getAudioIntent(context, "music.player.close");
        context.startService(playerIntent);
    }

    /**
     * Request the media player to seek a position.
     */
    public void seekTo(Context context, int position) {
        Intent playerIntent = PlayerUtility.getAudioIntent(context, "music.player.SEEK");
        // The position is passed as an int under the seekTo extra, with no range check here.
        playerIntent.putExtra("seekTo", position);
        context.startService(playerIntent);
    }

    /**
     * Returns the current playing track
     */
    public Sura getPlayingTrack() {
        // Null until playPlaylist has chosen a track.
        return playingTrack;
    }
}
