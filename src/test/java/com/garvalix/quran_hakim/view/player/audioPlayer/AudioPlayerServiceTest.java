/*
 * Checks AudioPlayerService's own rules: that a user pause holds, how ended tracks chain into the
 * next, and that a failing data source stops the service. The test object registers itself on the
 * default EventBus and records the simple class name of each posted event. assertEvents compares
 * that record with an expected sequence and clears it, so each check covers only the events since
 * the previous check.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioPlayerServiceTest extends AppTestBase {

    private final List<String> events = new ArrayList<>();
    private QuranHakimActivity activity;

    /**
     * Subscribing to Object receives every event type posted on the default bus.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event.getClass().getSimpleName());
    }

    private void playRow(int row) throws Exception {
        activity = startWithList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        activity.findViewById(R.id.button_audio_mode).performClick();
        // Registered only after switching to audio mode, so the record starts with the tap.
        EventBus.getDefault().register(this);
        list.getChildAt(row).performClick();
        runStartedServices();
    }

    /**
     * Asserts the events posted since the last call.
     */
    private void assertEvents(String... expected) {
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    @Test
    public void aUserPauseHoldsUntilPlayAndAPausedPlayerIgnoresPauseSeekAndFocus() throws Exception {
        playRow(0);
        MediaPlayer player = AudioPlayerService.audioPlayer;
        // A fresh play posts preparing, the playing UI update and prepared, in that order.
        assertEvents("PlayerOnPreparingEvent", "UpdateUiAsPlayingEvent", "PlayerPreparedEvent");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        assertEvents("PlayerPauseEvent");

        // While the user has paused, a noisy-output broadcast, a seek to 60 s through the manager
        // and a focus gain must all leave the player paused at 10 s and post nothing.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        DIConfiguration.getInstance().provideAudioPlayerManager().seekTo(app, 60000);
        runStartedServices();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(player.isPlaying());
        assertEquals(10000, player.getCurrentPosition());
        assertEvents();

        // play for the paused sura resumes where it was
        activity.findViewById(R.id.btnPlay).performClick();
        runStartedServices();
        assertTrue(player.isPlaying());
        // Compared in whole seconds, so any position from 10000 to 10999 ms passes. Resuming posts
        // the UI update and prepared but no preparing event.
        assertEquals(10, player.getCurrentPosition() / 1000);
        assertEvents("UpdateUiAsPlayingEvent", "PlayerPreparedEvent");
    }

    @Test
    public void anEndedTrackPlaysTheNextAndTheLastStopsTheService() throws Exception {
        playRow(0);
        // Each idleFor of MEDIA_DURATION plays one track to its end. The first ends 001 and starts
        // 002, whose events are then cleared; the second ends 002 and starts 003.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MEDIA_DURATION));
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MEDIA_DURATION));
        assertEquals(DataSource.toDataSource("http://media.example/files/audio/003.mp3"), shadowOf(AudioPlayerService.audioPlayer).getDataSource());
        assertTrue(AudioPlayerService.audioPlayer.isPlaying());
        assertEvents("PlayerOnPreparingEvent", "UpdateUiAsPlayingEvent", "PlayerPreparedEvent");

        // Ending the last track, 003, shows the last-sura toast and stops the service, posting
        // only PlayerStopEvent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MEDIA_DURATION));
        runStartedServices();
        assertEquals(app.getString(R.string.error_last_sura), ShadowToast.getTextOfLatestToast());
        assertEvents("PlayerStopEvent");
        assertNull(service);
        assertNull(AudioPlayerService.audioPlayer);
        // the wifi lock taken for each of the three tracks is let go with the stop
        assertEquals(0, shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
    }

    @Test
    public void aTrackThatCannotBeSetStopsTheServiceInsteadOfPreparing() throws Exception {
        // addException makes the shadow player throw this IOException when given the file's data
        // source, so playing row 0 fails at that point.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://media.example/files/audio/001.mp3"),
                new IOException("unreachable"));
        playRow(0);
        assertEvents("PlayerStopEvent");
        assertNull(service);
        // The failure also hides the loading view and resets the duration label to the
        // placeholder.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutLoader).getVisibility());
        assertEquals("-:--", ((TextView) activity.findViewById(R.id.video_duration)).getText().toString());
    }
}
