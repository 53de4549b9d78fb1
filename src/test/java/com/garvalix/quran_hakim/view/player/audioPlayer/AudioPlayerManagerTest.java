/*
 * Checks AudioPlayerManager's playlist ends and that each playPlaylist call replaces the list that
 * next and previous work on. The test reads the service intents that the manager sends. Each call
 * of played takes the next started service intent off the queue and returns the title of the
 * AudioRequest in its "audioRequest" extra, so successive calls inspect successive requests.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;


import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class AudioPlayerManagerTest extends AppTestBase {

    /**
     * The title of the sura that the next play intent sent to the service asks for.
     */
    private String played() {
        AudioRequest request = shadowOf(app).getNextStartedService().getParcelableExtra("audioRequest");
        return request.getTitle();
    }

    @Test
    public void playlistEndsStayPutAndEachCallTakesItsList() throws Exception {
        startWithList();
        List<Sura> saved = DIConfiguration.getInstance().provideDataRepo().getAlreadySavedSuraList();
        AudioPlayerManager manager = DIConfiguration.getInstance().provideAudioPlayerManager();

        manager.playPlaylist(app, saved, PlaylistType.SURA_LIST, 0);
        assertEquals("Al-Fatiha", played());
        // At index 0 there is no previous, so the call returns null and shows the first-sura
        // toast, while the playing track stays Al-Fatiha.
        assertNull(manager.getPreviousAudioRequest(app));
        assertEquals(app.getString(R.string.error_first_sura), ShadowToast.getTextOfLatestToast());
        assertEquals("Al-Fatiha", manager.getPlayingTrack().getName());

        // a downloaded list that lost a row plays the row now at the tapped position
        manager.playPlaylist(app, saved, PlaylistType.DOWNLOADED_LIST, 1);
        assertEquals("Al-Baqara", played());
        // subList(1, 3) holds Al-Baqara and Al-Imran, so index 1 of this call plays Al-Imran. As
        // the last entry of this shorter list, it has no next.
        manager.playPlaylist(app, saved.subList(1, 3), PlaylistType.DOWNLOADED_LIST, 1);
        assertEquals("Al-Imran", played());
        assertNull(manager.getNextAudioRequest(app));
        assertEquals(app.getString(R.string.error_last_sura), ShadowToast.getTextOfLatestToast());
        assertEquals("Al-Imran", manager.getPlayingTrack().getName());
    }
}
