/*
 * Drives the audio player end to end through the main screen under Robolectric. A tapped row in
 * audio mode starts AudioPlayerService, and the tests then check the sliding panel, the
 * notification, focus and noisy-output handling, and sharing. Each test enters through playRow,
 * which stores the activity in a field that the click and text helpers use. Player state is read
 * from the static AudioPlayerService.audioPlayer and its Robolectric shadow. Each click is
 * followed by runStartedServices before any assertion, because the controls act through intents
 * sent to the service.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.custom.PlayPauseButton;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AudioPlayTest extends AppTestBase {

    /**
     * Set by playRow; click and text look up views in it, so they can only be called after
     * playRow.
     */
    private QuranHakimActivity activity;

    /**
     * Starts the app, switches to audio mode, types the search text and taps the row.
     */
    private void playRow(String search, int row) throws Exception {
        activity = startWithList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        activity.findViewById(R.id.button_audio_mode).performClick();
        ((TextView) activity.findViewById(R.id.inputSearch)).setText(search);
        // The search text narrows the list. Idling lets the narrowed rows be laid out before
        // getChildAt picks one by its position among the shown children, so the row index counts
        // within the filtered list.
        idle();
        list.getChildAt(row).performClick();
        // The tap starts the service with a play request. Running it here brings up the player
        // before the caller reads AudioPlayerService.audioPlayer.
        runStartedServices();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        runStartedServices();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Checks both that the shared player is playing and that its data source is the given file
     * under the media base URL, so the wrong track playing still fails.
     */
    private static void assertPlaying(String mp3) {
        assertTrue(AudioPlayerService.audioPlayer.isPlaying());
        assertEquals(DataSource.toDataSource("http://media.example/files/audio/" + mp3),
                shadowOf(AudioPlayerService.audioPlayer).getDataSource());
    }

    @Test
    public void audioRowPlaysInThePanelAndThePanelControlsIt() throws Exception {
        // Row 1 of the unfiltered list is Al-Baqara, file 002.mp3, read by the second reciter.
        playRow("", 1);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        assertPlaying("002.mp3");
        assertEquals("Al-Baqara", text(R.id.suraName));
        assertEquals("Reciter Two", text(R.id.reciter_tv));
        assertEquals("02:00", text(R.id.video_duration));
        // Advancing the main looper clock by 30 s moves the shadow player's position and lets the
        // screen's position updates run, so the label reads 00:30.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("00:30", text(R.id.video_position));

        // Kept in a local so that the pause and resume checks look at the same player instance.
        MediaPlayer player = AudioPlayerService.audioPlayer;
        // The panel's button pauses and the mini player's button resumes. The label stays 00:30
        // because no clock time passes between them.
        click(R.id.btnPlay);
        assertFalse(player.isPlaying());
        click(R.id.btnPlayMiniPlayer);
        assertTrue(player.isPlaying());
        assertEquals("00:30", text(R.id.video_position));

        // the user drags the seek bar to its middle
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.audioProgressControl);
        // The x coordinate of the track's centre is the left padding plus half the width between
        // the paddings. For example, width 220 with paddings of 10 gives 10 + 200 / 2 = 110.
        float middle = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 2f;
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, middle, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middle, 5, 0));
        runStartedServices();
        // A touch at the track's middle must seek to half the duration, which holds only if the
        // seek bar's range spans the whole track.
        assertEquals(MEDIA_DURATION / 2, player.getCurrentPosition());

        // Next and previous walk the sura list from 002 to 003 and back.
        click(R.id.btnNext);
        assertPlaying("003.mp3");
        assertEquals("Al-Imran", text(R.id.suraName));
        click(R.id.btnPrev);
        assertPlaying("002.mp3");
        assertEquals("Al-Baqara", text(R.id.suraName));

        // opening a video stops the audio and hides the panel
        click(R.id.button_video_mode);
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        runStartedServices();
        // Both the service field and the static player are null, so opening a video tore the audio
        // service down instead of only pausing it.
        assertNull(service);
        assertNull(AudioPlayerService.audioPlayer);
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
    }

    @Test
    public void filteredRowPlaysItsSuraInTheWholeList() throws Exception {
        // Filtering to "Imran" leaves Al-Imran as row 0, yet next and previous move within the
        // unfiltered list. Next reports the last sura and keeps 003 playing, and previous reaches
        // 002, which the filter had hidden.
        playRow("Imran", 0);
        assertPlaying("003.mp3");
        click(R.id.btnNext);
        assertEquals(app.getString(R.string.error_last_sura), ShadowToast.getTextOfLatestToast());
        assertPlaying("003.mp3");
        click(R.id.btnPrev);
        assertPlaying("002.mp3");
    }

    @Test
    public void notificationActionsAndMediaButtonsReachThePlayer() throws Exception {
        playRow("", 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The player notification is looked up by id 4. While playing, its actions are previous,
        // pause and next in that order, as the sends below show.
        Notification playing = shadowOf(manager).getNotification(4);
        assertEquals("Al-Fatiha", playing.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.pause), playing.actions[1].title);

        // the notification opens the main screen as a new screen, showing the mini player
        QuranHakimActivity opened = Robolectric.buildActivity(QuranHakimActivity.class,
                shadowOf(playing.contentIntent).getSavedIntent()).setup().get();
        // Opened from the notification's content intent, the new screen shows the panel collapsed,
        // with the mini player naming the current sura.
        assertEquals(PanelState.COLLAPSED, ((SlidingUpPanelLayout) opened.findViewById(R.id.sliding_layout)).getPanelState());
        assertEquals("Al-Fatiha", ((TextView) opened.findViewById(R.id.mini_player_sura_tv)).getText().toString());

        // A pause from the notification must reach both the player and the play/pause button of
        // the first screen.
        playing.actions[1].actionIntent.send();
        runStartedServices();
        assertFalse(AudioPlayerService.audioPlayer.isPlaying());
        assertFalse(((PlayPauseButton) activity.findViewById(R.id.btnPlay)).isPlaying());

        // The notification is read again after pausing because its actions change: index 0 becomes
        // play, and index 1, used at the end, becomes stop.
        Notification paused = shadowOf(manager).getNotification(4);
        assertEquals(app.getString(R.string.play), paused.actions[0].title);
        paused.actions[0].actionIntent.send();
        runStartedServices();
        assertPlaying("001.mp3");
        // The intents of the earlier playing notification still work after it was replaced. Its
        // next moves 001 to 002, and its previous goes back to 001.
        playing.actions[2].actionIntent.send();
        runStartedServices();
        assertPlaying("002.mp3");
        playing.actions[0].actionIntent.send();
        runStartedServices();
        assertPlaying("001.mp3");

        // A media key reaches the service through the manifest's MediaButtonReceiver. The service
        // hands it to its MediaSession, which Robolectric backs with no session service, so the
        // key stops there and the session callback can't be driven here.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        idle();
        // Peeking leaves the intent queued, so runStartedServices below still delivers it to the
        // service.
        Intent mediaButton = shadowOf(app).peekNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), mediaButton.getComponent().getClassName());
        runStartedServices();

        // Pausing first swaps the notification to its paused layout, where index 1 is stop.
        click(R.id.btnPlay);
        shadowOf(manager).getNotification(4).actions[1].actionIntent.send();   // stop
        runStartedServices();
        assertNull(service);
        assertNull(AudioPlayerService.audioPlayer);
        // Stopping cancels the notification and resets the duration label to the placeholder that
        // Time.getTimeFormat gives for no time.
        assertNull(shadowOf(manager).getNotification(4));
        assertEquals("-:--", text(R.id.video_duration));
    }

    @Test
    public void aClosedScreenNoLongerTicksItsPosition() throws Exception {
        playRow("", 0);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A second screen is built from the notification's content intent and then destroyed while
        // the track keeps playing.
        ActivityController<QuranHakimActivity> opened = Robolectric.buildActivity(QuranHakimActivity.class,
                shadowOf(shadowOf(manager).getNotification(4).contentIntent).getSavedIntent()).setup();
        TextView position = (TextView) opened.get().findViewById(R.id.video_position);
        opened.pause().stop().destroy();
        String shown = position.getText().toString();
        // Five seconds of clock time pass with the track still playing. An unchanged label shows
        // that the destroyed screen's position updates were removed rather than left running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(AudioPlayerService.audioPlayer.isPlaying());
        assertEquals(shown, position.getText().toString());
    }

    @Test
    public void focusLossPausesOrDucksAndUnpluggingPauses() throws Exception {
        playRow("", 0);
        MediaPlayer player = AudioPlayerService.audioPlayer;
        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener from the last audio focus request is the service's own, so calling it
        // directly stands in for the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audioManager).getLastAudioFocusRequest().listener;

        // A duckable loss keeps playing at DUCK_VOLUME, and regaining focus restores full volume
        // 1.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(player.isPlaying());
        assertEquals(AudioPlayerService.DUCK_VOLUME, shadowOf(player).getLeftVolume(), 0);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
        // A transient loss pauses only once idle runs what the service posted. The later gain
        // resumes play and volume because this pause came from focus, not from the user.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        idle();
        assertFalse(player.isPlaying());
        assertFalse(((PlayPauseButton) activity.findViewById(R.id.btnPlay)).isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
        assertEquals(1f, shadowOf(player).getLeftVolume(), 0);

        // play resumes where unplugging or a lasting focus loss paused
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        idle();
        assertFalse(player.isPlaying());
        int position = player.getCurrentPosition();
        click(R.id.btnPlay);
        assertTrue(player.isPlaying());
        // Resuming keeps the paused position, within one second, instead of restarting the track.
        assertEquals(position, player.getCurrentPosition(), 1000);
        // A lasting focus loss pauses the same way, and the play button again resumes from the
        // paused position.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(player.isPlaying());
        position = player.getCurrentPosition();
        click(R.id.btnPlay);
        assertTrue(player.isPlaying());
        assertEquals(position, player.getCurrentPosition(), 1000);
    }

    @Test
    public void shareSendsTheSuraNameAndLink() throws Exception {
        playRow("", 0);
        click(R.id.shareSound);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the sura name, a blank line, the audio file's link and
        // another blank line; anything after that is not checked.
        assertTrue(text, text.startsWith("Al-Fatiha\n\nhttp://media.example/files/audio/001.mp3\n\n"));
    }
}
