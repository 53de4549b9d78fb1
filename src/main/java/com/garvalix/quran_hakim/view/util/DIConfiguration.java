/*
 * Holds one shared set of repositories and player managers. init must run before getInstance,
 * which returns null until then. Each provide method builds its object on the first call and
 * returns that same object afterwards.
 */
package com.garvalix.quran_hakim.view.util;

import com.garvalix.quran_hakim.model.local.LocalRepository;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.model.remote.RemoteRepository;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerManager;
import com.garvalix.quran_hakim.view.player.videoPlayer.VideoPlayerManager;

public class DIConfiguration {

    private static DIConfiguration instance;
    private DataRepository dataRepository;
    private LocalRepository localRepository;
    private RemoteRepository remoteRepository;
    private AudioPlayerManager audioPlayerManager;
    private VideoPlayerManager videoPlayerManager;

    /**
     * Calling init again replaces the instance, so later provide calls build fresh objects instead
     * of reusing earlier ones.
     */
    public static void init() {
        instance = new DIConfiguration();
    }

    public static DIConfiguration getInstance() {
        return instance;
    }

    public DataRepository provideDataRepo() {
        // The null check skips construction once a repository has been stored, so every caller
        // gets the same object.
        if (dataRepository == null)
            dataRepository = new DataRepository();
        return dataRepository;
    }

    public LocalRepository provideLocalDataRepo() {
        if (localRepository == null)
            localRepository = new LocalRepository();
        return localRepository;
    }

    public RemoteRepository provideRemoteDataRepo() {
        if (remoteRepository == null)
            remoteRepository = new RemoteRepository();
        return remoteRepository;
    }

    public AudioPlayerManager provideAudioPlayerManager() {
        if (audioPlayerManager == null)
            audioPlayerManager = new AudioPlayerManager();
        return audioPlayerManager;
    }

    public VideoPlayerManager provideVideoPlayerManager() {
        if (videoPlayerManager == null)
            videoPlayerManager = new VideoPlayerManager();
        return videoPlayerManager;
    }

}
