/*
 * Walks the video playlist from its first part to its last using next and previous, checking the
 * refusal at both ends.
 */
package com.garvalix.quran_hakim.view.videos;

import com.garvalix.quran_hakim.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The playlist behind next and previous: every part of every saved sura, in order.
 */
public class VideoPlayerManagerTest extends VideoTestBase {

    @Test
    public void nextAndPreviousStopAtTheEndsOfThePlaylist() throws Exception {
        openVideo(0, 0);
        assertShowing("Al-Fatiha Part 1", VIDEOS + "sd/001-1.mp4");
        click(R.id.btnPrev);
        assertEquals(activity.getString(R.string.error_first_sura), snackbar());
        assertShowing("Al-Fatiha Part 1", VIDEOS + "sd/001-1.mp4");

        // Titles and file names pair by index. exo_next in the player controls and btnNext both
        // advance the same playlist.
        String[] next = {"Al-Baqara Part 1", "Al-Baqara Part 2", "Al-Baqara Part 3", "Al-Imran Part 1"};
        String[] files = {"002-1", "002-2", "002-3", "003-1"};
        for (int i = 0; i < next.length; i++) {
            click(R.id.exo_next);
            assertShowing(next[i], VIDEOS + "sd/" + files[i] + ".mp4");
        }
        // At either end the move is refused with a snackbar, and the current part stays.
        click(R.id.btnNext);
        assertEquals(activity.getString(R.string.error_last_sura), snackbar());
        assertShowing("Al-Imran Part 1", VIDEOS + "sd/003-1.mp4");
    }
}
