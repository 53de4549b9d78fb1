/*
 * Tests how DownloadManager tracks running URLs against the sample server. A second request for a
 * URL that is already running is not started. A cancelled request can be retried, and the
 * cancelled caller hears nothing. A failed request is reported to its callback, posted on the
 * EventBus and dropped from the running set.
 */
package com.garvalix.quran_hakim.download;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerCancelEvent;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerEvent;
import com.garvalix.quran_hakim.view.util.DIConfiguration;
import com.garvalix.quran_hakim.view.util.DownloadManager;
import com.thin.downloadmanager.DownloadRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DownloadManagerTest extends StorageTestBase {

    private final List<Object> posted = new ArrayList<>();

    /** Counts what the manager reports to one caller. */
    private static class Reports implements DownloadManager.DownloadCallback {
        int completed, failed;

        @Override
        public void onDownloadComplete(DownloadRequest request, String suraName) {
            completed++;
        }

        @Override
        public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
            failed++;
        }

        @Override
        public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
        }
    }

    @Subscribe
    public void onCancel(DownloadManagerCancelEvent event) {
        posted.add(event);
    }

    @Subscribe
    public void onDownload(DownloadManagerEvent event) {
        posted.add(event);
    }

    private Sura imran;
    private String path;

    /**
     * The activity is started in audio mode before the repository and manager are fetched. Sura 3
     * and its storage path are used for every download in these tests.
     */
    private DownloadManager manager() throws Exception {
        startInMode(R.id.button_audio_mode);
        DataRepository repository = DIConfiguration.getInstance().provideDataRepo();
        imran = repository.getSura(3);
        path = repository.createAudioDestinationPath(imran);
        return DownloadManager.getInstance();
    }

    @Test
    public void aRunningUrlIsNotDownloadedTwiceUntilCancelled() throws Exception {
        final DownloadManager manager = manager();
        Reports first = new Reports(), second = new Reports();
        manager.download(imran, 1, path, first);
        manager.download(imran, 1, path, second);
        waitUntil(() -> !manager.isDownloadingNow(imran.getAudioUrl()));
        assertEquals(1, first.completed);
        // The duplicate request got no completion; only the first caller is told.
        assertEquals(0, second.completed);

        Reports cancelled = new Reports(), retried = new Reports();
        manager.download(imran, 1, path, cancelled);
        manager.cancel(imran, 1);
        manager.download(imran, 1, path, retried);
        waitUntil(() -> retried.completed == 1);
        // Runs any main-looper callbacks still queued, so a late report to the cancelled caller
        // would be counted before the check.
        idle();
        assertEquals(0, cancelled.completed + cancelled.failed);
    }

    @Test
    public void aFailureIsReportedPostedAndForgotten() throws Exception {
        final DownloadManager manager = manager();
        // AppTestBase clears the default bus before each test, so this registration does not carry
        // over to other tests.
        EventBus.getDefault().register(this);
        // Moves the proxy to a closed port, so the download's connection is refused.
        serverUnreachable();
        final Reports reports = new Reports();
        manager.download(imran, 1, path, reports);
        waitUntil(() -> reports.failed == 1);
        assertFalse(manager.isDownloadingNow(imran.getAudioUrl()));
        assertFalse(new File(path).exists());
        // Two events arrive in order: a cancel event, then a download event that no longer reports
        // downloading.
        assertEquals(2, posted.size());
        assertTrue(posted.get(0) instanceof DownloadManagerCancelEvent);
        assertFalse(((DownloadManagerEvent) posted.get(1)).isDownloading());
    }
}
