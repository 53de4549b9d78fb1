package com.garvalix.quran_hakim.view.videos;

import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the video screen as a user does, from a row of the list in video mode.
 */
abstract class VideoTestBase extends AppTestBase {

    static final String VIDEOS = "http://media.example/files/videos/";

    /** The MediaPlayer created last, the one the video player plays through. */
    MediaPlayer player;
    ActivityController<SuraVideoActivity> controller;
    /** What the device turns to before the video screen opens, as qualifiers; null for no turn. */
    String screenQualifiers;
    SuraVideoActivity activity;

    @Before
    public void watchPlayers() {
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
    }

    /**
     * Clicks the row, picks the part (a view id of the parts dialog, or 0 where no dialog is
     * expected) and builds the screen from the intent the app started.
     */
    void openVideo(int row, int partId) throws Exception {
        QuranHakimActivity main = startWithList();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recycler_view);
        list.getChildAt(row).findViewById(R.id.holder_container_view).performClick();
        if (partId == 0) {
            assertNull(ShadowDialog.getLatestDialog());
        } else {
            ShadowDialog.getLatestDialog().findViewById(partId).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SuraVideoActivity.class.getName(), intent.getComponent().getClassName());
        if (screenQualifiers != null)
            RuntimeEnvironment.setQualifiers(screenQualifiers);
        controller = Robolectric.buildActivity(SuraVideoActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The latest snackbar's text. */
    String snackbar() {
        idle();
        return text(R.id.snackbar_text);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void assertPlaying(String source) {
        assertEquals(DataSource.toDataSource(source), shadowOf(player).getDataSource());
    }

    void assertShowing(String title, String source) {
        assertEquals(title, text(R.id.sura_title_text_view));
        assertPlaying(source);
    }
}
