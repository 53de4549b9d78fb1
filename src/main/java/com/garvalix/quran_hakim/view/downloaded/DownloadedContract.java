/*
 * Defines the contract between the downloaded-items screen and its presenter. The view side
 * handles action mode, list updates for audio and video, messages and opening players. The
 * presenter side loads, deletes and plays suras and reports the current mode.
 */
package com.garvalix.quran_hakim.view.downloaded;

import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;

import java.util.List;

public interface DownloadedContract {

    interface View {

        void showActionMode();

        void hideActionMode();

        void updateManyDownloadedAudioItemsView(List<Sura> downloadedSuraList);

        void updateManyDownloadedVideoItemsView(List<Sura> downloadedSuraList);

        void updateOneDownloadedAudioItemView(List<Sura> suraDownloadedList);

        void updateOneDownloadedVideoItemView(List<Sura> suraDownloadedList);

        void showMessage(String message);

        void showAudioPlayerView();

        void showVideoPlayerView();

        void handleSegmentControlClick();

    }

    interface Presenter {

        /**
         * Takes the concrete DownloadedFragment rather than the View interface.
         */
        void init(DownloadedFragment view);

        void loadDownloadedAudioSuraList();

        void loadDownloadedVideoSuraList();

        void deleteDownloadedSura(Sura sura);

        void deleteAllDownloadedSura();

        void playMedia(int suraNum, int position);
        /**
         * The adapter treats 1 as audio and 0 as video, and any other value gets video icons and
         * titles.
         */
        int getCurrentMode();

    }

}
