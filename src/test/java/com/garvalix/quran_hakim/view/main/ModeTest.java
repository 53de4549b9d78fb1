/*
 * Checks the audio/video mode switch. The segment buttons change the icon drawn on every sura row,
 * and the chosen mode is saved in default shared preferences as an int. That saved mode is
 * restored on the next start, and the downloaded screen's empty message follows it. start waits
 * for the three sample rows and sets the activity and list fields that icons reads.
 */
package com.garvalix.quran_hakim.view.main;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModeTest extends AppTestBase {

    private QuranHakimActivity activity;
    private RecyclerView list;

    @Test
    public void segmentsSwitchRowIconsAndTheDownloadedListAndTheModeIsKept() throws Exception {
        serveSampleData();
        // Permission is granted up front, so the downloaded screen opens without the storage
        // request later in the test.
        grantStoragePermissions();
        ActivityController<QuranHakimActivity> first = start();
        // Icons are compared by the resource id each drawable was created from, as recorded by its
        // shadow.
        assertEquals(Arrays.asList(R.drawable.ic_video, R.drawable.ic_video, R.drawable.ic_video), icons());
        activity.findViewById(R.id.button_audio_mode).performClick();
        idle();
        assertEquals(Arrays.asList(R.drawable.ic_audio, R.drawable.ic_audio, R.drawable.ic_audio), icons());
        // Audio is saved as 1 and video as 0. savedMode returns -1 when nothing has been stored
        // under the key.
        assertEquals(1, savedMode());

        // the next start opens in the saved mode
        first.pause().stop().destroy();
        start();
        // After the restart, the audio button comes back checked and the rows use the audio icon,
        // with no click needed.
        assertTrue(((RadioButton) activity.findViewById(R.id.button_audio_mode)).isChecked());
        assertEquals(R.drawable.ic_audio, (int) icons().get(0));

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.list_navigation_downloaded, 0);
        idle();
        // The fragment is found by its tag, and the empty view is read from that fragment's own
        // view.
        TextView empty = (TextView) activity.getSupportFragmentManager().findFragmentByTag(DownloadedFragment.TAG)
                .getView().findViewById(R.id.empty_view);
        assertEquals(app.getString(R.string.error_no_downloaded_audio), empty.getText().toString());
        activity.findViewById(R.id.button_video_mode).performClick();
        idle();
        // Switching mode while the downloaded screen is open updates its empty message and saves
        // 0.
        assertEquals(app.getString(R.string.error_no_downloaded_videos), empty.getText().toString());
        assertEquals(0, savedMode());
    }

    private ActivityController<QuranHakimActivity> start() throws Exception {
        ActivityController<QuranHakimActivity> controller = startMainActivity();
        activity = controller.get();
        list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 3);
        return controller;
    }

    private List<Integer> icons() {
        List<Integer> icons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.sura_mode_image);
            icons.add(shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        return icons;
    }

    private int savedMode() {
        return PreferenceManager.getDefaultSharedPreferences(app).getInt(app.getString(R.string.key_pref_sura_mode), -1);
    }
}
