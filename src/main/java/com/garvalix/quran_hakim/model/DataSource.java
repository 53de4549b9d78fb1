/*
 * Contract for loading Sura records: GetDataCallback reports either a list or a failure, Local
 * reads stored Suras and manages downloaded media files per Sura and video part, and Remote
 * fetches the Sura list from elsewhere through the same callback.
 */
package com.garvalix.quran_hakim.model;

import com.garvalix.quran_hakim.model.local.entity.Sura;

import java.util.List;

public interface DataSource {
    interface GetDataCallback {
        void onSuccess(List<Sura> suraList);

        void onFailure();
    }

    interface Local {

        /**
         * Results come back through the callback rather than a return value, so the same shape
         * serves both Local and Remote.
         */
        void getSuraData(GetDataCallback callback);

        Sura getSura(int suraNum);

        List<Sura> getAlreadySavedSuraList();

        void getDownloadedVideoSuraList(GetDataCallback callback);

        void getDownloadedAudioSuraList(GetDataCallback callback);

        String createVideoDestinationPath(Sura sura, int videoPart);

        String createAudioDestinationPath(Sura sura);

        boolean isSuraVideoDownloaded(Sura sura, int videoPart);

        boolean isSuraAudioDownloaded(Sura sura);

        void deleteDownloadedSuraVideo(Sura sura, int videoPart);

        void deleteDownloadedSuraAudio(Sura sura);

        void deleteAllDownloadedAudios();

        void deleteAllDownloadedVideos();
    }

    interface Remote {
        void getSuraData(GetDataCallback callback);
    }
}
