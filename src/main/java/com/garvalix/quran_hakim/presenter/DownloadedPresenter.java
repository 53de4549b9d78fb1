package com.garvalix.quran_hakim.presenter;

import android.Manifest;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.DataSource;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.model.shared_preferences.PreferenceController;
import com.garvalix.quran_hakim.view.downloaded.DownloadedContract;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerManager;
import com.garvalix.quran_hakim.view.player.audioPlayer.PlaylistType;
import com.garvalix.quran_hakim.view.player.videoPlayer.VideoPlayerManager;
import com.garvalix.quran_hakim.view.util.DIConfiguration;
import com.garvalix.quran_hakim.view.util.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloaded Presenter
 */

public class DownloadedPresenter implements DownloadedContract.Presenter {

    private final int ONE = 1;
    private final int MANY = 2;

    private DownloadedFragment view;

    private DataRepository dataRepository;

    private AudioPlayerManager audioPlayerManager;
    private VideoPlayerManager videoPlayerManager;

    @Override
    public void init(DownloadedFragment view) {
        this.view = view;

        dataRepository = DIConfiguration.getInstance().provideDataRepo();
        audioPlayerManager = DIConfiguration.getInstance().provideAudioPlayerManager();
        videoPlayerManager = DIConfiguration.getInstance().provideVideoPlayerManager();
    }

    @Override
    public void loadDownloadedVideoSuraList() {

        if (Utilities.doesAppNeedPermission()) {
            if (Utilities.isPermissionGranted(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                updateVideoView(MANY);
            } else {
                Utilities.askForPermission(view.getActivity(), R.string.message_permission_write_why,
                        3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            updateVideoView(MANY);
        }
    }

    @Override
    public void loadDownloadedAudioSuraList() {

        if (Utilities.doesAppNeedPermission()) {
            if (Utilities.isPermissionGranted(view.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                updateAudioView(MANY);
            } else {
                Utilities.askForPermission(view.getActivity(), R.string.message_permission_write_why,
                        3, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }else {
            updateAudioView(MANY);
        }
    }

    @Override
    public void deleteDownloadedSura(Sura suraToBeDeleted) {

        switch (getCurrentMode()) {

            case 0:
                dataRepository.deleteDownloadedSuraVideo(suraToBeDeleted, suraToBeDeleted.getVideos().get(0).getId());
                updateVideoView(ONE);
                break;

            case 1:

                dataRepository.deleteDownloadedSuraAudio(suraToBeDeleted);
                updateAudioView(ONE);
                break;
        }
    }

    @Override
    public void deleteAllDownloadedSura() {

        switch (getCurrentMode()) {

            case 0:
                dataRepository.deleteAllDownloadedVideos();
                updateVideoView(MANY);
                break;

            case 1:
                dataRepository.deleteAllDownloadedAudios();
                updateAudioView(MANY);
                break;
        }
    }

    @Override
    public void playMedia(int suraId, int position) {

        switch (getCurrentMode()) {

            case 0:
                playVideoPlaylist(position);
                break;

            case 1:
                playAudioPlaylist(position);
                break;
        }
    }

    /**
     * Update only downloaded audio sura list, we assume that downloaded video sura list hasn't changed
     *
     * @param itemCountChange many if both old items in list are new and new items has come
     *                        one if only new item has come and old items has remain unchanged or
     *                        delete a new item has been deleted from list and old items were fine
     */
    private void updateAudioView(final int itemCountChange) {


        dataRepository.getDownloadedAudioSuraList(new DataSource.GetDataCallback() {
            @Override
            public void onSuccess(List<Sura> suraList) {

                if (itemCountChange > 1) {
                    view.updateManyDownloadedAudioItemsView(suraList);
                } else {
                    view.updateOneDownloadedAudioItemView(suraList);
                }
            }

            @Override
            public void onFailure() {
                view.updateManyDownloadedAudioItemsView(new ArrayList<Sura>(0));
            }
        });
    }

    /**
     * @param itemCountChange many if both old items in list are new and new items has come
     *                        one if only new item has come and old items has remain unchanged or
     *                        delete a new item has been deleted from list and old items were fine
     */
    private void updateVideoView(final int itemCountChange) {

        dataRepository.getDownloadedVideoSuraList(new DataSource.GetDataCallback() {
            @Override
            public void onSuccess(List<Sura> suraList) {

                if (itemCountChange > 1) {
                    view.updateManyDownloadedVideoItemsView(suraList);
                } else {
                    view.updateOneDownloadedVideoItemView(suraList);
                }
            }

            @Override
            public void onFailure() {
                view.updateManyDownloadedVideoItemsView(new ArrayList<Sura>(0));
            }
        });
    }

    /**
     * Play the downloaded video list, starting from the selected video part.
     *
     * @param selectedVideoIndex the index of the video in the list
     */
    private void playVideoPlaylist(final int selectedVideoIndex) {

        dataRepository.getDownloadedVideoSuraList(new DataSource.GetDataCallback() {
            @Override
            public void onSuccess(List<Sura> suraList) {

                Sura suraToPlay = suraList.get(selectedVideoIndex);

                videoPlayerManager.prepareDownloadedVideoPlaylist(suraList, suraToPlay);
                view.showVideoPlayerView();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Play the downloaded audio from downloaded audio list.
     *
     * @param selectedAudioIndex the index of audio in the list
     */
    private void playAudioPlaylist(final int selectedAudioIndex) {

        dataRepository.getDownloadedAudioSuraList(new DataSource.GetDataCallback() {
            @Override
            public void onSuccess(List<Sura> suraList) {

                audioPlayerManager.playPlaylist(view.getContext(), suraList,
                        PlaylistType.DOWNLOADED_LIST, selectedAudioIndex);
                view.showAudioPlayerView();
            }

            @Override
            public void onFailure() {
            }
        });
    }

    @Override
    public int getCurrentMode() {
        int savedInPref = PreferenceController.getInstance(view.getContext()).getInt(view.getString(R.string.key_pref_sura_mode));

        if (savedInPref != 1) {
            return 0;
        }

        return 1;
    }

    /**
     * Decide what to do next after the user answered the permission request
     *
     * @param granted was granted or not
     */
    public void permissionGranted(boolean granted) {

        if (granted) {
            switch (getCurrentMode()) {
                case 0:
                    loadDownloadedVideoSuraList();
                    break;
                case 1:
                    loadDownloadedAudioSuraList();
                    break;
            }
        } else {
            view.showMessage(R.string.message_permission_denied);
        }
    }
}
