/*
 * Walks the storage permission flow from two entry points: the download button in the audio panel,
 * and the downloaded screen. answerStorageRequest reads the explaining dialog, presses its OK,
 * then delivers an answer to the request through the activity's result callback. A denial must
 * show the denied toast, and a later grant must let the same action go ahead. The dialog is taken
 * as the latest one shown, so the helper must be called right after the action that raises it.
 */
package com.garvalix.quran_hakim.download;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garvalix.quran_hakim.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionTest extends StorageTestBase {

    /**
     * Reads the explaining dialog, presses its OK and answers the system's request that follows.
     */
    private void answerStorageRequest(boolean grant) {
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_permission_write_why),
                ((TextView) why.findViewById(android.R.id.message)).getText().toString());
        // The system request is made only after OK is pressed, hence the idle before the request
        // is read.
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Granting in the shadow before the result is delivered makes later permission checks
        // agree with the granted result code.
        if (grant)
            grantStoragePermissions();
        // The result is delivered by hand, reusing the request's own code and permissions, so the
        // activity can match it to its request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    @Test
    public void panelDownloadAsksForStorageAndActsOnTheAnswer() throws Exception {
        startInMode(R.id.button_audio_mode);
        // Clicking the second row and running the started service brings up the player panel that
        // holds the download button.
        clickRow(R.id.recycler_view, 1);
        View button = activity.findViewById(R.id.downloadSound);

        button.performClick();
        answerStorageRequest(false);
        assertEquals(activity.getString(R.string.message_permission_denied), ShadowToast.getTextOfLatestToast());
        // After a denial the button stays visible, so the user can press it again.
        assertEquals(View.VISIBLE, button.getVisibility());

        button.performClick();
        answerStorageRequest(true);
        // A dimmed button marks the download as started. The file then exists in the sound folder
        // as Name_Number.mp3.
        waitUntil(() -> button.getAlpha() < 1);
        assertTrue(storageFile("sound", "Al-Baqara_2.mp3").isFile());
    }

    @Test
    public void downloadedScreenAsksForStorageAndActsOnTheAnswer() throws Exception {
        startInMode(R.id.button_video_mode);
        // The file is written directly through java.nio, so no permission is needed to place it.
        Files.createDirectories(storageFile("sound", "").toPath());
        Files.copy(sample("audio/003.mp3").toPath(), storageFile("sound", "Al-Imran_3.mp3").toPath());

        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.list_navigation_downloaded, 0);
        idle();
        // Opening the downloaded screen without permission raises the explaining dialog straight
        // away.
        answerStorageRequest(false);
        assertEquals(activity.getString(R.string.message_permission_denied), ShadowToast.getTextOfLatestToast());

        // A mode click asks again. After the grant, the list shows the one audio file placed
        // earlier.
        activity.findViewById(R.id.button_audio_mode).performClick();
        answerStorageRequest(true);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.downloaded_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
