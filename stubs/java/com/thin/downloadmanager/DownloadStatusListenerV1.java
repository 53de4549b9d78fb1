// A small stand-in for ThinDownloadManager, written for this project because that library is not
// served from any package registry; only the members the app calls are here.
package com.thin.downloadmanager;

/**
 * Download callbacks, all run on the main thread; a cancelled request gets none.
 */
public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    /**
     * @param errorCode the HTTP status, or -1 when the connection failed
     */
    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    /**
     * Called when the percentage changes; totalBytes and progress are -1 when the size is unknown.
     */
    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
