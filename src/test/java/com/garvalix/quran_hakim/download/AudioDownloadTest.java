/*
 * Tests the player panel's download button for the sura in list row 1. Starting a download shows
 * the spinner in place of the button, writes the served file to storage and dims the button.
 * Cancelling from the spinner removes the file and restores the button.
 */
package com.garvalix.quran_hakim.download;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class AudioDownloadTest extends StorageTestBase {

    /**
     * The storage location where the sura in row 1 is expected to be saved.
     */
    private final File mp3 = storageFile("sound", "Al-Baqara_2.mp3");

    private View button() {
        return activity.findViewById(R.id.downloadSound);
    }

    private View spinner() {
        return activity.findViewById(R.id.indicatorDownload);
    }

    @Test
    public void panelDownloadSavesThePlayingSuraWhichThenPlaysFromTheFile() throws Exception {
        grantStoragePermissions();
        startInMode(R.id.button_audio_mode);
        clickRow(R.id.recycler_view, 1);
        // Full opacity marks a sura that is not yet on the device.
        assertEquals(1f, button().getAlpha(), 0);

        button().performClick();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, button().getVisibility());
        // The button comes back only when the download has ended, so this waits for the background
        // transfer.
        waitUntil(() -> button().getVisibility() == View.VISIBLE);
        assertArrayEquals(Files.readAllBytes(sample("audio/002.mp3").toPath()), Files.readAllBytes(mp3.toPath()));
        // An alpha of 0.4 marks a downloaded sura; the delta allows for float rounding.
        assertEquals(0.4f, button().getAlpha(), 0.001);
        assertEquals(View.GONE, spinner().getVisibility());

        button().performClick();
        assertEquals(activity.getString(R.string.download_already_downloaded), ShadowToast.getTextOfLatestToast());

        // Playing the row again must use the local file's path, not the remote URL.
        clickRow(R.id.recycler_view, 1);
        assertEquals(DataSource.toDataSource(mp3.getPath()),
                shadowOf(AudioPlayerService.audioPlayer).getDataSource());
    }

    @Test
    public void cancellingARunningDownloadDeletesTheFileAndRestoresTheButton() throws Exception {
        grantStoragePermissions();
        startInMode(R.id.button_audio_mode);
        clickRow(R.id.recycler_view, 1);
        button().performClick();

        spinner().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog cancels the transfer. The file disappears only later, so the test
        // waits for it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !mp3.exists());
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(1f, button().getAlpha(), 0);
        assertEquals(View.GONE, spinner().getVisibility());
    }
}
