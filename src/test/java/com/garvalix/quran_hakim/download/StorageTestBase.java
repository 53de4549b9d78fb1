package com.garvalix.quran_hakim.download;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part shared by the download tests: the list loaded from the server stand-in, the
 * mode buttons and rows pressed as a user would, and started services run as the system would.
 */
abstract class StorageTestBase extends AppTestBase {

    protected QuranHakimActivity activity;
    private ServiceController<AudioPlayerService> service;

    protected QuranHakimActivity startInMode(int modeButton) throws Exception {
        serveSampleData();
        activity = startMainActivity().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getChildCount() == 3);
        activity.findViewById(modeButton).performClick();
        idle();
        return activity;
    }

    protected void clickRow(int listId, int row) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).performClick();
        runStartedServices();
    }

    /** Hands every intent the app started a service with to the player service. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null)
                service = Robolectric.buildService(AudioPlayerService.class, intent).create();
            service.get().onStartCommand(intent, 0, 1);
            idle();
        }
    }

    protected static File storageFile(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), "quranvideo/" + folder + "/" + name);
    }

    protected static File sample(String path) {
        return new File(System.getProperty("sample.data.dir"), "files/" + path);
    }
}
