/*
 * Checks the side drawer and the back key of the main activity. Each drawer item must put its own
 * fragment in the holder. Back must return from another screen to the list, close an open drawer,
 * and only then send the user home. Drawer items and back must also collapse an expanded audio
 * player panel. select taps a menu item and then runs frames, which advances the main looper in 20
 * ms steps and draws the window each time, so the drawer's slide can run to its end.
 */
package com.garvalix.quran_hakim.view.main;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout.PanelState;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NavigationTest extends AppTestBase {

    private QuranHakimActivity activity;

    @Test
    public void drawerSwitchesScreensAndBackStepsOutToHome() throws Exception {
        // Permission is granted so the downloaded screen can open without the storage request.
        grantStoragePermissions();
        activity = startWithList();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

        activity.findViewById(R.id.button_drawer).performClick();
        // The drawer counts as open only after its slide has run through the drawn frames.
        frames();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        select(R.id.list_navigation_about);
        // Fragments are identified by the tag they were added with: a plain string for the about
        // and list screens, and the TAG constant for the downloaded one.
        assertEquals("AboutFragmentBase", shownTag());
        // Choosing an item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        select(R.id.list_navigation_downloaded);
        assertEquals(DownloadedFragment.TAG, shownTag());
        select(R.id.list_navigation_list_sura);
        assertEquals("SuraListFragment", shownTag());
        // Ends on the about screen, so the first back starts from a screen other than the list.
        select(R.id.list_navigation_about);

        // back: from another screen to the list, an open drawer closes, then home
        activity.onBackPressed();
        idle();
        assertEquals("SuraListFragment", shownTag());
        activity.findViewById(R.id.button_drawer).performClick();
        frames();
        // With the drawer open, back only closes it and starts no activity.
        activity.onBackPressed();
        frames();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.onBackPressed();
        // On the list, with nothing open, back starts an intent for the home screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void backAndTheOtherDrawerItemsCollapseAnExpandedPlayer() throws Exception {
        activity = startWithList();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) activity.findViewById(R.id.sliding_layout);
        // In audio mode, tapping a row's container opens the player panel expanded.
        activity.findViewById(R.id.button_audio_mode).performClick();
        idle();
        list.getChildAt(0).findViewById(R.id.holder_container_view).performClick();
        idle();
        assertEquals(PanelState.EXPANDED, panel.getPanelState());

        // Each of these three items collapses the panel and leaves the list fragment shown.
        // Tapping the collapsed header then expands the panel again for the next item.
        for (int item : new int[]{R.id.list_navigation_list_category, R.id.list_navigation_list_group,
                R.id.list_navigation_list_moshaf}) {
            select(item);
            assertEquals(PanelState.COLLAPSED, panel.getPanelState());
            assertEquals("SuraListFragment", shownTag());
            activity.findViewById(R.id.collapsed_player_header).performClick();
            assertEquals(PanelState.EXPANDED, panel.getPanelState());
        }
        // Back with the panel expanded only collapses it, stays on the list and starts nothing.
        activity.onBackPressed();
        assertEquals(PanelState.COLLAPSED, panel.getPanelState());
        assertEquals("SuraListFragment", shownTag());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // with the player collapsed, the next back leaves the list
        activity.onBackPressed();
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * The user taps a drawer menu item.
     */
    private void select(int item) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        frames();
    }

    /**
     * The frames a device draws while the drawer slides (Robolectric draws none).
     */
    private void frames() {
        // Thirty steps of 20 ms cover 600 ms of looper time. Each step is followed by a draw, so
        // animations that advance on drawing move forward.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(new Canvas());
        }
    }

    private String shownTag() {
        // Reads the tag of whichever fragment fills the holder. This throws if the holder is
        // empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder).getTag();
    }
}
