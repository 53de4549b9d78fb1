/*
 * Checks the first screen after a normal launch. startWithList serves the sample data, starts the
 * launcher activity and waits for three list rows.
 */
package com.garvalix.quran_hakim;

import android.view.View;

import com.garvalix.quran_hakim.view.activities.QuranHakimAppBase;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensTheListWithToolbarSegmentsAndAHiddenPlayer() throws Exception {
        QuranHakimActivity activity = startWithList();

        assertTrue(app instanceof QuranHakimAppBase);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_drawer).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.segment_group).getVisibility());
        // Video mode is the segment checked at start.
        assertTrue(((android.widget.RadioButton) activity.findViewById(R.id.button_video_mode)).isChecked());
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // HIDDEN places the player panel just below the layout's bottom edge, so none of it shows.
        assertEquals(PanelState.HIDDEN, panel.getPanelState());
    }
}
