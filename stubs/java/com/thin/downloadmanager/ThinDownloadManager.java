// A small stand-in for ThinDownloadManager, written for this project because that library is not
// served from any package registry; only the members the app calls are here.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads over HttpURLConnection on a pool of worker threads, writing straight into the
 * destination file, and reports to each request's listener on the main thread.
 */
public class ThinDownloadManager {

    private final ThreadPoolExecutor mExecutor;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger mLastId = new AtomicInteger();
    /**
     * Requests not yet finished or cancelled, by id.
     */
    private final Map<Integer, Task> mTasks = new ConcurrentHashMap<>();

    public ThinDownloadManager(int threadPoolSize) {
        mExecutor = new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // Idle workers end, so the pool does not keep the process alive.
        mExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Queues the request and returns its new id, which is also set on the request.
     */
    public int add(DownloadRequest request) {
        request.mDownloadId = mLastId.incrementAndGet();
        Task task = new Task(request);
        mTasks.put(request.mDownloadId, task);
        mExecutor.execute(task);
        return request.mDownloadId;
    }

    /**
     * Stops the download without any callback; an unknown or finished id is ignored.
     */
    public void cancel(int downloadId) {
        Task task = mTasks.remove(downloadId);
        if (task != null)
            task.mCancelled = true;
    }

    public void cancelAll() {
        for (Integer id : mTasks.keySet())
            cancel(id);
    }

    private class Task implements Runnable {

        private final DownloadRequest mRequest;
        private volatile boolean mCancelled;

        Task(DownloadRequest request) {
            mRequest = request;
        }

        @Override
        public void run() {
            DefaultRetryPolicy policy = mRequest.mRetryPolicy;
            File file = new File(mRequest.mDestinationUri.toString());
            int errorCode = 0;
            String errorMessage = null;
            // An HTTP error status ends at once; a connection failure is tried again.
            for (int attempt = 0; attempt <= policy.mMaxRetries && !mCancelled; attempt++) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mRequest.mUri.toString()).openConnection();
                    connection.setConnectTimeout(policy.mTimeoutMs);
                    connection.setReadTimeout(policy.mTimeoutMs);
                    try {
                        errorCode = connection.getResponseCode();
                        if (errorCode / 100 != 2) {
                            errorMessage = "HTTP " + errorCode + " " + connection.getResponseMessage();
                            break;
                        }
                        transfer(connection.getInputStream(), connection.getContentLength(), file);
                        errorMessage = null;
                        break;
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    errorCode = -1;
                    errorMessage = e.toString();
                }
            }

            if ((mCancelled || errorMessage != null) && mRequest.mDeleteDestinationFileOnFailure)
                file.delete();
            if (mCancelled)
                return;
            final int code = errorCode;
            final String message = errorMessage;
            deliver(true, new Runnable() {
                @Override
                public void run() {
                    if (message == null)
                        mRequest.mStatusListener.onDownloadComplete(mRequest);
                    else
                        mRequest.mStatusListener.onDownloadFailed(mRequest, code, message);
                }
            });
        }

        /**
         * Copies the body into the file, which is created as the body starts.
         */
        private void transfer(InputStream in, final long total, File file) throws IOException {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int reported = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    if (mCancelled)
                        throw new IOException("Cancelled");
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = total > 0 ? (int) (done * 100 / total) : -1;
                    if (progress != reported) {
                        reported = progress;
                        final long downloaded = done;
                        deliver(false, new Runnable() {
                            @Override
                            public void run() {
                                mRequest.mStatusListener.onProgress(mRequest, total, downloaded, progress);
                            }
                        });
                    }
                }
                if (total > 0 && done != total)
                    throw new IOException("Connection closed after " + done + " of " + total + " bytes");
            } finally {
                out.close();
                in.close();
            }
        }

        /**
         * Runs the callback on the main thread unless the request is cancelled by then.
         */
        private void deliver(final boolean last, final Runnable callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (last)
                        mTasks.remove(mRequest.mDownloadId);
                    if (!mCancelled && mRequest.mStatusListener != null)
                        callback.run();
                }
            });
        }
    }
}
