/*
 * Exercises the video screen opened from a list row: playback controls, the quality, orientation
 * and share options, the fullscreen overlay, recreation and cleanup. Each test opens a part with
 * openVideo and acts through the activity, its controller and the exposed player. Orientation
 * effects are checked by applying a changed configuration through the controller after the screen
 * requests an orientation.
 */
package com.garvalix.quran_hakim.view.videos;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.SeekBar;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoScreenTest extends VideoTestBase {

    @Test
    public void rowOpensTheChosenPartAndTheControlsDriveThePlayer() throws Exception {
        openVideo(1, R.id.part2);
        assertShowing("Al-Baqara Part 2", VIDEOS + "sd/002-2.mp4");
        assertEquals("Reciter Two", text(R.id.reciter_text_view));
        assertTrue(player.isPlaying());
        // After 3 s of clock time the seek bar follows the position; only a lower bound of 2 s is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seek_bar);
        assertEquals(MEDIA_DURATION, seekBar.getMax());
        assertTrue(seekBar.getProgress() >= 2000);
        // The video screen formats the length as 2:00, unlike the audio panel's 02:00.
        assertEquals("2:00", text(R.id.video_duration));

        click(R.id.btnPlay);
        assertFalse(player.isPlaying());
        click(R.id.btnPlay);
        assertTrue(player.isPlaying());

        // Setting the progress alone does not seek. The listener's stop-tracking call is what
        // moves the player to 60 s.
        seekBar.setProgress(60000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idle();
        assertEquals(60000, player.getCurrentPosition());

        click(R.id.btnNext);
        assertShowing("Al-Baqara Part 3", VIDEOS + "sd/002-3.mp4");
        click(R.id.exo_prev);
        assertShowing("Al-Baqara Part 2", VIDEOS + "sd/002-2.mp4");
        // Going back to part 2 starts it from 0, not from the 60 s it had reached.
        assertEquals(0, player.getCurrentPosition());
    }

    @Test
    public void optionsAndTheFullscreenOverlaySwitchQualityOrientationAndShare() throws Exception {
        openVideo(1, R.id.part2);
        View quality = activity.findViewById(R.id.option_video_quality);
        click(R.id.option_video_quality);
        assertPlaying(VIDEOS + "hd/002-2.mp4");
        // With HD showing the quality option has alpha 1; with SD it has 0.4.
        assertEquals(1.0f, quality.getAlpha(), 0);
        click(R.id.option_video_quality);
        assertPlaying(VIDEOS + "sd/002-2.mp4");
        assertEquals(0.4f, quality.getAlpha(), 0);

        // Shared while SD is showing, yet assertSharesPart2 expects the HD link, so the share
        // carries the HD file whatever quality plays.
        click(R.id.option_share);
        assertSharesPart2(shadowOf(activity).getNextStartedActivity());

        click(R.id.option_force_landscape);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // With the landscape configuration applied, the overlay shows and the toolbar hides.
        controller.configurationChange(landscape);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exo_overlay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar).getVisibility());

        // the overlay's buttons broadcast, the screen acts on the broadcasts
        click(R.id.exo_custom_fullscreen_change_quality);
        assertPlaying(VIDEOS + "hd/002-2.mp4");
        click(R.id.exo_custom_fullscreen_share);
        assertSharesPart2(shadowOf(activity).getNextStartedActivity());
        click(R.id.exo_custom_fullscreen_exit);
        // The overlay's exit button requests portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // back (button_backpress) navigates up; Robolectric runs no task, so only the target is seen
        assertEquals(QuranHakimActivity.class.getName(), activity.getParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void withAutoRotateOnLandscapeIsNotForced() throws Exception {
        // With system auto-rotate on before opening, the screen greys out force-landscape and
        // answers a tap on it with a rotate-the-device message.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        openVideo(0, 0);
        assertEquals(0.4f, activity.findViewById(R.id.option_force_landscape).getAlpha(), 0);
        click(R.id.option_force_landscape);
        assertEquals(activity.getString(R.string.message_rotate_device), snackbar());
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void aRecreatedScreenShowsItsPartAgainAndAClosedOneLeavesNothingRunning() throws Exception {
        openVideo(1, R.id.part2);
        // recreate replaces the activity, so the field is pointed at the new instance before the
        // checks.
        controller.recreate();
        activity = controller.get();
        idle();
        assertShowing("Al-Baqara Part 2", VIDEOS + "sd/002-2.mp4");

        controller.pause().stop().destroy();
        // After destroy no observer remains on the auto-rotate setting, and once idle no task is
        // left queued on the main looper.
        assertTrue(shadowOf(activity.getContentResolver()).getContentObservers(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
        idle();
        assertEquals("nothing left to run later", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void aScreenOpenedInLandscapeGetsItsVideoHeightBackInPortrait() throws Exception {
        // Set before openVideo, so the screen starts in landscape.
        screenQualifiers = "+land";
        openVideo(0, 0);
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(portrait);
        // Back in portrait, the video container gets 200 dp in pixels, for example 400 px at
        // density 2.
        assertEquals(Math.round(200 * activity.getResources().getDisplayMetrics().density),
                activity.findViewById(R.id.video_view_container).getLayoutParams().height);
    }

    /**
     * Checks that the chooser wraps a send intent whose text starts with the sura name and a
     * newline and contains the HD link of Al-Baqara part 2.
     */
    private static void assertSharesPart2(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Al-Baqara\n") && text.contains(VIDEOS + "hd/002-2.mp4"));
    }
}
