package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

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
    private ServiceController<AudioPlayerService> service;
    private int startId;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event.getClass().getSimpleName());
    }

    /**
     * The system's part: every startService the app sent reaches one service instance, created by
     * the first, and a service that stopped itself is destroyed.
     */
    private void runServices() {
        for (idle(); ; idle()) {
            if (service != null && shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null)
                return;
            if (service == null)
                service = Robolectric.buildService(AudioPlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    private void playRow(int row) throws Exception {
        serveSampleData();
        activity = startMainActivity().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 3);
        activity.findViewById(R.id.button_audio_mode).performClick();
        EventBus.getDefault().register(this);
        list.getChildAt(row).performClick();
        runServices();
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
        assertEvents("PlayerOnPreparingEvent", "UpdateUiAsPlayingEvent", "PlayerPreparedEvent");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.findViewById(R.id.btnPlay).performClick();
        runServices();
        assertEvents("PlayerPauseEvent");

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        DIConfiguration.getInstance().provideAudioPlayerManager().seekTo(app, 60000);
        runServices();
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        shadowOf(audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(player.isPlaying());
        assertEquals(10000, player.getCurrentPosition());
        assertEvents();

        // play for the paused sura resumes where it was
        activity.findViewById(R.id.btnPlay).performClick();
        runServices();
        assertTrue(player.isPlaying());
        assertEquals(10, player.getCurrentPosition() / 1000);
        assertEvents("UpdateUiAsPlayingEvent", "PlayerPreparedEvent");
    }

    @Test
    public void anEndedTrackPlaysTheNextAndTheLastStopsTheService() throws Exception {
        playRow(1);
        events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MEDIA_DURATION));
        assertEquals(DataSource.toDataSource("http://media.example/files/audio/003.mp3"), shadowOf(AudioPlayerService.audioPlayer).getDataSource());
        assertTrue(AudioPlayerService.audioPlayer.isPlaying());
        assertEvents("PlayerOnPreparingEvent", "UpdateUiAsPlayingEvent", "PlayerPreparedEvent");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MEDIA_DURATION));
        runServices();
        assertEquals(app.getString(R.string.error_last_sura), ShadowToast.getTextOfLatestToast());
        assertEvents("PlayerStopEvent");
        assertNull(service);
        assertNull(AudioPlayerService.audioPlayer);
    }
}
