/*
 * Queues Sura audio or video downloads on a ThinDownloadManager and tracks active ones in a map
 * from request id to URL. The map blocks a second request for a URL already present and lets
 * cancel find a request by URL; entries leave it on completion, cancel or clean. Each status
 * change goes to the caller's callback and to EventBus as a DownloadManagerEvent, flagged true
 * while in progress and false on completion or failure.
 */
package com.garvalix.quran_hakim.view.util;

import android.net.Uri;
import android.util.Log;

import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerCancelEvent;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerEvent;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {

    private static final String TAG = DownloadManager.class.getSimpleName();
    private static final int MAX_DOWNLOADS = 7;
    private static DownloadManager instance;
    private ThinDownloadManager mThinDownloadManager;
    private Map<Integer, String> mapCurrentRequestsItems;
    private DataRepository dataRepository;

    private DownloadManager() {
        mThinDownloadManager = new ThinDownloadManager(MAX_DOWNLOADS);
        mapCurrentRequestsItems = new HashMap<>();
        // Throws NullPointerException if DIConfiguration.init has not run, because getInstance
        // returns null then.
        dataRepository = DIConfiguration.getInstance().provideDataRepo();
    }

    public static DownloadManager getInstance() {
        if (instance == null) instance = new DownloadManager();
        return instance;
    }

    public void download(Sura sura, int type, String path, DownloadCallback callback) {
        String url;
        // Type 1 selects the audio URL. Any other value takes the SD link of the first video,
        // which must exist.
        if (type == 1)
            url = sura.getAudioUrl();
        else
            url = sura.getVideos().get(0).getLinkSd();
        // A null URL throws inside isDownloadingNow before isEmpty is reached. An empty URL, or
        // one already tracked, returns without queuing or calling back.
        if (!isDownloadingNow(url) && !url.isEmpty()) {

            Uri downloadUri = Uri.parse(url);
            Uri destinationUri = Uri.parse(path);
            // The Sura is stored as the download context so the failure handler can read it back.
            // A partly written destination file is deleted on failure.
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDownloadContext(sura) //Optional
                    .setDestinationURI(destinationUri)
                    .setPriority(DownloadRequest.Priority.HIGH) // Download request priority
                    .setDeleteDestinationFileOnFailure(true)
                    .setStatusListener(new DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadComplete(DownloadRequest downloadRequest) {
                            // Removing the id frees the URL, so the same Sura can be downloaded
                            // again.
                            mapCurrentRequestsItems.remove(downloadRequest.getDownloadId());
                            callback.onDownloadComplete(downloadRequest, sura.getName());
                            EventBus.getDefault().post(new DownloadManagerEvent(sura, downloadRequest.getUri().toString(), false));
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                            // This sura comes from the request context and shadows the captured
                            // one. When the context is null, the failure is not reported at all.
                            Sura sura = (Sura) downloadRequest.getDownloadContext();
                            if (sura != null) {
                                callback.onDownloadFailed(downloadRequest, errorCode, errorMessage);
                                // Runs after the callback. If the URL is still tracked, cancel
                                // removes it and posts DownloadManagerCancelEvent, so a failure
                                // yields both that event and a DownloadManagerEvent.
                                cancel(sura, type);
                                EventBus.getDefault().post(new DownloadManagerEvent(sura, downloadRequest.getUri().toString(), false));
                            }
                        }

                        @Override
                        public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                            // Progress is dropped only when both the id and the progress are -1;
                            // either one alone still passes.
                            if (downloadRequest.getDownloadId() != -1 || progress != -1) {
                                callback.onProgress(downloadRequest, totalBytes, downloadedBytes, progress);
                                EventBus.getDefault().post(new DownloadManagerEvent(sura, downloadRequest.getUri().toString(), true));
                            }
                        }
                    });
            int downloadId = mThinDownloadManager.add(downloadRequest);
            // Recording the id after add is what makes later calls with the same URL see it as in
            // progress.
            mapCurrentRequestsItems.put(downloadId, url);
        }
    }

    public interface DownloadCallback {
        void onDownloadComplete(DownloadRequest request, String suraName) throws NullPointerException;

        void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) throws NullPointerException;

        void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress);
    }

    /**
     * Resolves the URL the same way as download. An untracked URL leaves everything unchanged and
     * posts no event.
     */
    public void cancel(Sura sura, int type) {
        String url;
        if (type == 1)
            url = sura.getAudioUrl();
        else
            url = sura.getVideos().get(0).getLinkSd();
        int requestId = getKey(mapCurrentRequestsItems, url);
        if (requestId != -1) {
            mThinDownloadManager.cancel(requestId);
            mapCurrentRequestsItems.remove(requestId);
            EventBus.getDefault().post(new DownloadManagerCancelEvent(sura));
        }
    }

    /**
     * Cancels every queued request and empties the map without posting any cancel event.
     */
    public void clean() {
        mThinDownloadManager.cancelAll();
        mapCurrentRequestsItems.clear();
    }

    public boolean isDownloadingNow(String url) {
        if (url != null) return isKeyExists(url);
        else {
            Log.e(TAG, "track is null, can't download track");
            throw new RuntimeException("track is null, can't download track");
        }
    }

    private boolean isKeyExists(String url) {
        for (Map.Entry<Integer, String> entry : mapCurrentRequestsItems.entrySet()) {
            if (url.equals(entry.getValue()))
                return true;
        }
        return false;
    }

    private int getKey(Map<Integer, String> requests, String url) {
        for (Map.Entry<Integer, String> entry : requests.entrySet()) {
            if (url.equals(entry.getValue()))
                return entry.getKey();
        }
        return -1;
    }

}
