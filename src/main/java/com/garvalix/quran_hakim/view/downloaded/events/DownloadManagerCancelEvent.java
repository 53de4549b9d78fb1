/*
 * Immutable holder for a single sura, passed around as an event object.
 */
package com.garvalix.quran_hakim.view.downloaded.events;

import com.garvalix.quran_hakim.model.local.entity.Sura;

public class DownloadManagerCancelEvent {
    private Sura sura;

    public DownloadManagerCancelEvent(Sura sura) {
        this.sura = sura;
    }

    public Sura getSura() {
        return sura;
    }
}
