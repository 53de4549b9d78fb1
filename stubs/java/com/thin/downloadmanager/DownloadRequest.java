// A small stand-in for ThinDownloadManager, written for this project because that library is not
// served from any package registry; only the members the app calls are here.
package com.thin.downloadmanager;

import android.net.Uri;

/**
 * One download: the source URL, a destination file path and its callbacks.
 */
public class DownloadRequest {

    public enum Priority {
        HIGH
    }

    final Uri mUri;
    int mDownloadId = -1;
    Uri mDestinationUri;
    Object mDownloadContext;
    boolean mDeleteDestinationFileOnFailure;
    DownloadStatusListenerV1 mStatusListener;
    DefaultRetryPolicy mRetryPolicy = new DefaultRetryPolicy();

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        mDownloadContext = downloadContext;
        return this;
    }

    /**
     * @param destinationUri a plain file path, as made by Uri.parse(path)
     */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        mDestinationUri = destinationUri;
        return this;
    }

    /**
     * Requests start in the order they were added, whatever their priority.
     */
    public DownloadRequest setPriority(Priority priority) {
        return this;
    }

    /**
     * Whether the destination file is deleted when the download fails or is cancelled.
     */
    public DownloadRequest setDeleteDestinationFileOnFailure(boolean delete) {
        mDeleteDestinationFileOnFailure = delete;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 statusListener) {
        mStatusListener = statusListener;
        return this;
    }

    /**
     * @return the id given by ThinDownloadManager.add, or -1 before that
     */
    public int getDownloadId() {
        return mDownloadId;
    }

    public Uri getUri() {
        return mUri;
    }

    public Object getDownloadContext() {
        return mDownloadContext;
    }
}
