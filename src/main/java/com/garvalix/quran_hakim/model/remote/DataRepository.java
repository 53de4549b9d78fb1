/*
 * Combines the remote and local repositories behind both data source interfaces. Sura data is
 * fetched from the remote side and then copied into the local database, while every other call is
 * passed unchanged to the local repository. Both repositories are taken from DIConfiguration once,
 * in the constructor, so each method works on the same pair of instances for the life of this
 * object.
 */
package com.garvalix.quran_hakim.model.remote;

import android.net.Uri;

import com.garvalix.quran_hakim.model.DataSource;
import com.garvalix.quran_hakim.model.local.LocalRepository;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import java.util.List;

/**
 * Data repository
 * Accessing local and remote data by utilizing local and remote repositories
 */

public class DataRepository implements DataSource.Remote, DataSource.Local {

    private RemoteRepository mRemoteRepository;

    private LocalRepository mLocalRepository;

    public DataRepository() {
        // Both fields are set only here and never reassigned, so a repository provided later by
        // DIConfiguration does not reach an existing DataRepository.
        mRemoteRepository = DIConfiguration.getInstance().provideRemoteDataRepo();
        mLocalRepository = DIConfiguration.getInstance().provideLocalDataRepo();
    }

    @Override
    public void getSuraData(final DataSource.GetDataCallback callback) {

        // Only the remote repository is asked. No local data is read here, so a network failure
        // reaches the caller as onFailure even when suras were saved by an earlier call.
        mRemoteRepository.getSuraData(new DataSource.GetDataCallback() {
            // The caller receives the list before it is saved, and the save runs after
            // callback.onSuccess returns, so a local read made inside that callback runs before
            // this save.
            @Override
            public void onSuccess(List<Sura> suraList) {

                // providing data to callback
                callback.onSuccess(suraList);

                // saving data on local database
                mLocalRepository.saveDataIntoDatabase(suraList);
            }

            @Override
            public void onFailure() {
                callback.onFailure();
            }
        });
    }

    /**
     * Reads the sura directly from the local repository.
     */
    @Override
    public Sura getSura(int suraNum) {
        return mLocalRepository.getSura(suraNum);
    }

    @Override
    public List<Sura> getAlreadySavedSuraList() {
        return mLocalRepository.getAlreadySavedSuraList();
    }

    @Override
    public void getDownloadedVideoSuraList(DataSource.GetDataCallback callback) {
        mLocalRepository.getDownloadedVideoSuraList(callback);
    }

    @Override
    public void getDownloadedAudioSuraList(DataSource.GetDataCallback callback) {
        mLocalRepository.getDownloadedAudioSuraList(callback);
    }

    @Override
    public String createVideoDestinationPath(Sura sura, int videoQuality) {
        return mLocalRepository.createVideoDestinationPath(sura, videoQuality);
    }

    @Override
    public String createAudioDestinationPath(Sura sura) {
        return mLocalRepository.createAudioDestinationPath(sura);
    }

    @Override
    public boolean isSuraVideoDownloaded(Sura sura, int videoQuality) {
        return mLocalRepository.isSuraVideoDownloaded(sura, videoQuality);
    }

    @Override
    public boolean isSuraAudioDownloaded(Sura sura) {
        return mLocalRepository.isSuraAudioDownloaded(sura);
    }

    @Override
    public void deleteDownloadedSuraVideo(Sura sura, int videoQuality) {
        mLocalRepository.deleteDownloadedSuraVideo(sura, videoQuality);
    }

    @Override
    public void deleteDownloadedSuraAudio(Sura sura) {
        mLocalRepository.deleteDownloadedSuraAudio(sura);
    }

    /**
     * Unlike the surrounding methods, this is not an interface override, so it is reachable only
     * through a DataRepository reference.
     */
    public void deleteUri(Uri destinationUri) {
        mLocalRepository.deleteUri(destinationUri);
    }

    @Override
    public void deleteAllDownloadedAudios() {
        mLocalRepository.deleteAllDownloadedAudios();
    }

    @Override
    public void deleteAllDownloadedVideos() {
        mLocalRepository.deleteAllDownloadedVideos();
    }
}
