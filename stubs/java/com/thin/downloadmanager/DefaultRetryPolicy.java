// A small stand-in for ThinDownloadManager, written for this project because that library is not
// served from any package registry; only the members the app calls are here.
package com.thin.downloadmanager;

/**
 * Connect and read timeout of each attempt, and how many times a failed connection is retried.
 */
public class DefaultRetryPolicy {

    final int mTimeoutMs = 5000;
    final int mMaxRetries = 1;

    public DefaultRetryPolicy() {
    }
}
