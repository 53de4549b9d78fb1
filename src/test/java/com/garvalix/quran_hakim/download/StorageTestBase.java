package com.garvalix.quran_hakim.download;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.garvalix.quran_hakim.AppTestBase;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;


import java.io.File;


/**
 * The host's part shared by the download tests: the list loaded from the server stand-in, the
 * mode buttons and rows pressed as a user would, and started services run as the system would.
 */
abstract class StorageTestBase extends AppTestBase {

    protected QuranHakimActivity activity;

    protected QuranHakimActivity startInMode(int modeButton) throws Exception {
        activity = startWithList();
        activity.findViewById(modeButton).performClick();
        idle();
        return activity;
    }

    protected void clickRow(int listId, int row) {
        ((RecyclerView) activity.findViewById(listId)).getChildAt(row).performClick();
        runStartedServices();
    }

    protected static File storageFile(String folder, String name) {
        return new File(Environment.getExternalStorageDirectory(), "quranvideo/" + folder + "/" + name);
    }
}
