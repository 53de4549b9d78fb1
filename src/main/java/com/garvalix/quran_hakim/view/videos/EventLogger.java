/*
 * Writes the video player's and media source's callbacks to the debug log under one tag, one line
 * per event. The player's state number is turned into a name by getStateString, and a track change
 * records whether the track selector has mapped tracks. Playback and load errors go to the error
 * log together with their exception.
 */
package com.garvalix.quran_hakim.view.videos;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;

/**
 * Logs the player's and the media source's events, one line each, for debugging.
 */
public class EventLogger implements ExoPlayer.EventListener, ExtractorMediaSource.EventListener,
        AudioRendererEventListener, VideoRendererEventListener, MetadataRenderer.Output {
    private static final String TAG = "EventLogger";
    /**
     * Kept only so that onTracksChanged can ask it for the current mapped track info.
     */
    private final MappingTrackSelector trackSelector;

    public EventLogger(MappingTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Log.d(TAG, "loading [" + isLoading + "]");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // For example, a player that should play and is buffering logs "state [true, BUFFERING]".
        Log.d(TAG, "state [" + playWhenReady + ", " + getStateString(state) + "]");
    }

    @Override
    public void onPositionDiscontinuity() {
        Log.d(TAG, "positionDiscontinuity");
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        Log.d(TAG, "timelineChanged");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Logs mapped [false] when getCurrentMappedTrackInfo returns null.
        Log.d(TAG, "tracksChanged, mapped [" + (trackSelector.getCurrentMappedTrackInfo() != null) + "]");
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // Logged at error level with the throwable, so the stack trace appears in the log.
        Log.e(TAG, "playerFailed", e);
    }

    @Override
    public void onLoadError(IOException error) {
        Log.e(TAG, "loadError", error);
    }

    private static String getStateString(int state) {
        switch (state) {
            case ExoPlayer.STATE_IDLE:
                return "IDLE";
            case ExoPlayer.STATE_BUFFERING:
                return "BUFFERING";
            case ExoPlayer.STATE_READY:
                return "READY";
            case ExoPlayer.STATE_ENDED:
                return "ENDED";
            default:
                // A state outside the four player constants prints as a question mark instead of
                // throwing.
                return "?";
        }
    }
}
