/*
 * Declares the main screen's view and presenter roles. The view switches among the list,
 * downloaded and about screens, manages the segment control and the player panel state, and shows
 * one of three download states. The presenter is bound to the activity and drives playback, mode,
 * downloads, seeking and sharing.
 */
package com.garvalix.quran_hakim.view.main;

import com.garvalix.quran_hakim.view.activities.QuranHakimActivityBase;

public interface QuranHakimContract {

    interface View {
        void showMessage(String message);
        void showListFragment();
        void showDownloadedFragment();
        void showAboutFragment();

        void addSegmentControl();
        void removeSegmentControl();
        void showSegmentControl();
        void hideSegmentControl();

        void hidePlayer();
        void collapsedPlayer();
        void expandedPlayer();

        /**
         * These three calls are the download indicator's states: in progress, finished and not
         * downloaded.
         */
        void setDownloadUiAsDownloadingNow();
        void setDownloadUiAsDownloaded();
        void setDownloadUiAsNotDownloaded();

        void showCancelDownloadDialog();

    }

    interface Presenter {

        /**
         * bind and unbind bracket the period in which the presenter may call back into the
         * activity.
         */
        void bind(QuranHakimActivityBase view);
        void unbind();

        void playSura();
        void playSura(int resId);
        void pauseSura();

        int getCurrentMode();
        void setCurrentMode(int mode);

        void handleSegmentControlClickForSuraListFragment();
        void handleSegmentControlClickForDownloadedFragment();

        boolean isSuraDownloaded();
        void downloadSuraAudio();
        void cancelDownload();

        void playNextSura();
        void playPreviousSura();
        void seekTo(int pos);

        void stopAudioPlayer();
        void share(String shareContent);
    }

}
