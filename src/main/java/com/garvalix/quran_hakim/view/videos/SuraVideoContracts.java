/*
 * Defines the two-way contract for the sura video screen. The presenter receives user actions:
 * load, share, quality toggle, download and cancel. It drives the view back through callbacks for
 * messages, download state, quality labels, orientation layouts and sura details.
 */
package com.garvalix.quran_hakim.view.videos;

import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;

public interface SuraVideoContracts {
    interface Presenter {
        /**
         * Takes the concrete activity rather than the View interface, so implementations can reach
         * activity-only members.
         */
        void init(SuraVideoActivity view);

        void loadSura();

        Sura getCurrentLoadedSura();

        void shareSura();

        void changeVideoQuality();

        void downloadSuraVideo();

        void cancelDownload();
    }

    interface View {

        void showMessage(String message);

        void setDownloadUiAsDownloadingNow();

        void setDownloadUiAsDownloaded();

        void updateUi(Sura sura);

        void setVideoQualityUiToSd();

        void setVideoQualityUiToHd();

        void drawLandscapeView();

        void drawPortraitView();

        void setDownloadUiAsNotDownloaded();

        void showCancelDownloadDialog();
    }
}
