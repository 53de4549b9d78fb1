/*
 * Immutable value that bundles a sura, a URL string and a downloading flag. All three are set in
 * the constructor and are exposed only through getters.
 */
package com.garvalix.quran_hakim.view.downloaded.events;

import com.garvalix.quran_hakim.model.local.entity.Sura;

public class DownloadManagerEvent {
    private Sura sura;
    private String downloadingUrl;
    private boolean downloading;

    public DownloadManagerEvent(Sura sura, String downloadingUrl, boolean downloading) {
        this.sura = sura;
        this.downloadingUrl = downloadingUrl;
        this.downloading = downloading;
    }

    public Sura getSura() {
        return sura;
    }

    public String getDownloadingUrl() {
        return downloadingUrl;
    }

    public boolean isDownloading() {
        return downloading;
    }
}
