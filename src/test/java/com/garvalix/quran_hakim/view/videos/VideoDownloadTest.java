package com.garvalix.quran_hakim.view.videos;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garvalix.quran_hakim.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class VideoDownloadTest extends VideoTestBase {

    private final File mp4 = new File(Environment.getExternalStorageDirectory(), "quranvideo/video/Al-Baqara_2@2.mp4");

    @Before
    public void openPart2() throws Exception {
        grantStoragePermissions();
        openVideo(1, R.id.part2);
    }

    private View button() {
        return activity.findViewById(R.id.option_download);
    }

    private View spinner() {
        return activity.findViewById(R.id.indicatorDownload);
    }

    @Test
    public void downloadSavesTheSdVideoOfThePlayingPartWhichThenPlaysFromTheFile() throws Exception {
        assertEquals(1f, button().getAlpha(), 0);
        button().performClick();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, button().getVisibility());
        waitUntil(() -> button().getVisibility() == View.VISIBLE);
        File sample = new File(System.getProperty("sample.data.dir"), "files/videos/sd/002-2.mp4");
        assertArrayEquals(Files.readAllBytes(sample.toPath()), Files.readAllBytes(mp4.toPath()));
        assertEquals(0.4f, button().getAlpha(), 0);
        assertEquals(View.GONE, spinner().getVisibility());
        assertEquals(activity.getString(R.string.download_completed) + " Al-Baqara", snackbar());

        click(R.id.option_download);
        assertEquals(activity.getString(R.string.download_already_downloaded), snackbar());

        // SD plays the saved file from now on
        click(R.id.option_video_quality);
        click(R.id.option_video_quality);
        assertPlaying(mp4.getPath());
    }

    @Test
    public void cancellingARunningDownloadDeletesTheFileAndRestoresTheButton() throws Exception {
        button().performClick();
        spinner().performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> !mp4.exists());
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(1f, button().getAlpha(), 0);
        assertEquals(View.GONE, spinner().getVisibility());
    }
}
