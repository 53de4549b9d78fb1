/*
 * Checks downloading a video part from the video screen. The download button's alpha marks whether
 * the shown part is saved, and while a download runs the button is hidden with a spinner in its
 * place. Every test starts, through openPart2, with storage permissions granted and part 2 of row
 * 1 open. Tests use waitUntil to wait for the download's asynchronous end. The expected saved file
 * is kept in mp4 so tests can compare its bytes or check that it is gone.
 */
package com.garvalix.quran_hakim.view.videos;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.util.DownloadManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoDownloadTest extends VideoTestBase {

    /**
     * The path under external storage where the download of Al-Baqara part 2 is expected to land.
     */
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
        // Alpha 1 marks a part not yet saved; 0.4 marks a saved part.
        assertEquals(1f, button().getAlpha(), 0);
        button().performClick();
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, button().getVisibility());
        waitUntil(() -> button().getVisibility() == View.VISIBLE);
        // The saved bytes must equal the SD sample for this part, so the download fetches the SD
        // file.
        assertArrayEquals(Files.readAllBytes(sample("videos/sd/002-2.mp4").toPath()), Files.readAllBytes(mp4.toPath()));
        assertEquals(0.4f, button().getAlpha(), 0);
        assertEquals(View.GONE, spinner().getVisibility());
        assertEquals(activity.getString(R.string.download_completed) + " Al-Baqara", snackbar());

        click(R.id.option_download);
        assertEquals(activity.getString(R.string.download_already_downloaded), snackbar());

        // SD plays the saved file from now on
        click(R.id.option_video_quality);
        // SD is already showing, so two toggles are needed; the reload back to SD is what picks up
        // the saved path.
        click(R.id.option_video_quality);
        assertPlaying(mp4.getPath());
    }

    @Test
    public void grantingTheAskedPermissionStartsTheDownloadWithItsSpinner() throws Exception {
        // With the permission denied, the click shows an explanation dialog. Its positive button
        // makes the permission request that is answered by hand below.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button().performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        grantStoragePermissions();
        // After granting, the result is delivered with the request's own code and permissions, and
        // it must start the download without another click.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(View.VISIBLE, spinner().getVisibility());
        assertEquals(View.GONE, button().getVisibility());
        waitUntil(() -> button().getVisibility() == View.VISIBLE);
        assertEquals(0.4f, button().getAlpha(), 0);
    }

    @Test
    public void aDownloadEndingAfterTheNextPartLeavesThatPartNotDownloaded() throws Exception {
        button().performClick();
        // Moving on to part 3 while part 2 downloads does not stop the download. The file still
        // completes, but the button then reflects part 3: visible, with alpha 1.
        click(R.id.btnNext);
        assertShowing("Al-Baqara Part 3", VIDEOS + "sd/002-3.mp4");
        // Waits on the DownloadManager singleton rather than on the button, because the button
        // already shows part 3.
        waitUntil(() -> !DownloadManager.getInstance().isDownloadingNow(VIDEOS + "sd/002-2.mp4"));
        assertTrue(mp4.isFile());
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(1f, button().getAlpha(), 0);
    }

    @Test
    public void cancellingARunningDownloadDeletesTheFileAndRestoresTheButton() throws Exception {
        button().performClick();
        // Tapping the spinner asks whether to cancel. Confirming deletes the partial file,
        // dismisses the dialog and returns the button to its not-downloaded look.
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
