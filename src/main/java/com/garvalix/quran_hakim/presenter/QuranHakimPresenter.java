/*
 * Drives the main activity. It plays, pauses and seeks the sura audio playlist through the shared
 * AudioPlayerManager, stores the audio or video mode in preferences, starts and cancels audio
 * downloads, and refreshes the view after each action. bind must run first, since it sets the view
 * and obtains the repository and player manager that every other method uses. Download results
 * come back through the DownloadCallback methods because this presenter passes itself to
 * DownloadManager, and the sura acted on is always the player's current track.
 */
package com.garvalix.quran_hakim.presenter;

import android.content.Intent;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.model.shared_preferences.PreferenceController;
import com.garvalix.quran_hakim.view.activities.QuranHakimActivityBase;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;
import com.garvalix.quran_hakim.view.fragments.SuraListFragment;
import com.garvalix.quran_hakim.view.main.QuranHakimContract;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerManager;
import com.garvalix.quran_hakim.view.player.audioPlayer.PlaylistType;
import com.garvalix.quran_hakim.view.util.DIConfiguration;
import com.garvalix.quran_hakim.view.util.DownloadManager;
import com.thin.downloadmanager.DownloadRequest;

/**
 * Controlling element of {@link QuranHakimActivityBase} based on MVP pattern
 * This classes handle the logic of app, as well as handling click controller
 */
public class QuranHakimPresenter implements QuranHakimContract.Presenter, DownloadManager.DownloadCallback {

    private QuranHakimActivityBase view;
    private AudioPlayerManager audioPlayerManager;
    private DataRepository dataRepository;

    /**
     * The view and both dependencies are assigned on each bind, with the dependencies taken from
     * DIConfiguration.
     */
    @Override
    public void bind(QuranHakimActivityBase viewToBind) {
        view = viewToBind;

        dataRepository = DIConfiguration.getInstance().provideDataRepo();
        audioPlayerManager = DIConfiguration.getInstance().provideAudioPlayerManager();
    }

    @Override
    public void unbind() {
    }

    /**
     * Sura numbers are 1-based and playlist indexes 0-based, so a playing sura 3 restarts the list
     * at index 2. This matches only while the saved list is ordered by sura number starting at 1.
     */
    @Override
    public void playSura() {
        audioPlayerManager.playPlaylist(view, dataRepository.getAlreadySavedSuraList(),
                PlaylistType.SURA_LIST, getCurrentPlayingSura().getSuraNum() - 1);
        view.updateSlidingPlayerViewInnerContent();
        view.updateControlsViewAsPlaying();
    }

    /**
     * Behaves like playSura(), but the caller supplies the playlist index directly instead of
     * deriving it from the current track.
     */
    @Override
    public void playSura(int selectedAudioIndex) {
        audioPlayerManager.playPlaylist(view, dataRepository.getAlreadySavedSuraList(),
                PlaylistType.SURA_LIST, selectedAudioIndex);
        view.updateSlidingPlayerViewInnerContent();
        view.updateControlsViewAsPlaying();
    }

    @Override
    public void pauseSura() {
        audioPlayerManager.pauseTrack(view);
        view.updateSlidingPlayerViewInnerContent();
        view.updateControlsViewAsPaused();
    }

    @Override
    public void playNextSura() {
        audioPlayerManager.playNextTrack(view);
    }

    @Override
    public void playPreviousSura() {
        audioPlayerManager.playPreviousTrack(view);
    }

    @Override
    public void seekTo(int value) {
        audioPlayerManager.seekTo(view, value);
    }

    @Override
    public void stopAudioPlayer() {
        audioPlayerManager.stop(view);
    }

    /**
     * Any stored value other than 1 maps to 0; for example, a stored 5 returns 0.
     * DownloadedPresenter reads the same preference key and treats 0 as video and 1 as audio.
     */
    @Override
    public int getCurrentMode() {
        int savedInPref = PreferenceController.getInstance(view).getInt(view.getString(R.string.key_pref_sura_mode));

        if (savedInPref != 1) {
            return 0;
        }

        return 1;
    }

    /**
     * Persisting happens before the refresh, so the sura list fragment is updated only after the
     * stored mode already holds the new value.
     */
    @Override
    public void setCurrentMode(int mode) {

        // update preference
        PreferenceController.getInstance(view).persist(view.getString(R.string.key_pref_sura_mode), mode);

        // update ui in sura list fragment
        handleSegmentControlClickForSuraListFragment();
    }

    /**
     * Builds a plain-text send intent with the app name as its subject and wraps it in a chooser,
     * so the user picks the target app each time.
     */
    @Override
    public void share(String toShare) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, view.getResources().getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, toShare);

        view.startActivity(Intent.createChooser(sendIntent, view.getResources().getString(R.string.choose)));
    }

    /**
     * There are three outcomes. If the audio is not downloaded, a download starts to the
     * repository's audio path. If it is downloaded and still in progress, cancelling is offered.
     * Otherwise only a message is shown. The in-progress check is reached only when the repository
     * already reports the audio as downloaded.
     */
    @Override
    public void downloadSuraAudio() {

        Sura sura = getCurrentPlayingSura();

        // check if already downloaded
        if (!dataRepository.isSuraAudioDownloaded(sura)) {

            // This presenter is passed as the callback, so completion or failure arrives in
            // onDownloadComplete or onDownloadFailed. The same argument 1 is given to cancel in
            // cancelDownload.
            DownloadManager.getInstance().download(sura, 1, dataRepository.createAudioDestinationPath(sura), this);

            view.setDownloadUiAsDownloadingNow();

        } else if (DownloadManager.getInstance().isDownloadingNow(sura.getAudioUrl())) {

            // you are already downloading since this is in progress, so give option to cancel downloading
            view.showCancelDownloadDialog();

        } else {

            // this sura already downloaded, so there is no need to download
            view.showMessage(view.getString(R.string.download_already_downloaded));
        }

    }

    /**
     * Cancels the transfer for the current track, then deletes that sura's audio through the
     * repository before resetting the download UI.
     */
    @Override
    public void cancelDownload() {

        Sura sura = getCurrentPlayingSura();

        DownloadManager.getInstance().cancel(sura, 1);
        dataRepository.deleteDownloadedSuraAudio(sura);
        view.setDownloadUiAsNotDownloaded();
    }

    /**
     * Fragments are found by tag. If the fragment is not currently added, the lookup returns null
     * and the click is ignored.
     */
    @Override
    public void handleSegmentControlClickForSuraListFragment() {

        SuraListFragment suraListFragment =
                (SuraListFragment) view.getSupportFragmentManager().findFragmentByTag("SuraListFragment");

        if (suraListFragment != null) {
            suraListFragment.handleSegmentControlClick();
        }
    }

    @Override
    public void handleSegmentControlClickForDownloadedFragment() {

        // The downloaded fragment is looked up by its own TAG constant, while the sura list
        // fragment is looked up by a literal string.
        DownloadedFragment downloadedFragment =
                (DownloadedFragment) view.getSupportFragmentManager().findFragmentByTag(DownloadedFragment.TAG);

        if (downloadedFragment != null) {
            downloadedFragment.handleSegmentControlClick();
        }
    }

    /**
     * The answer depends on the player's current track, so it reflects whichever sura the player
     * holds rather than a list selection.
     */
    @Override
    public boolean isSuraDownloaded() {
        return dataRepository.isSuraAudioDownloaded(getCurrentPlayingSura());
    }

    @Override
    public void onDownloadComplete(DownloadRequest downloadRequest, String suraName) {
        view.showMessage(view.getString(R.string.download_completed) + " " + suraName);
        view.setDownloadUiAsDownloaded();

    }

    /**
     * The download context is cast to Sura to get its name, so the request must have been created
     * with a Sura as its context.
     */
    @Override
    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
        view.showMessage(view.getApplicationContext().getString(R.string.message_download_cancelled) + " " + ((Sura) downloadRequest.getDownloadContext()).getName());
        view.setDownloadUiAsNotDownloaded();
    }

    /**
     * Progress updates are ignored; the UI changes only on completion or failure.
     */
    @Override
    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
    }

    /**
     * playSura(), downloadSuraAudio, cancelDownload and isSuraDownloaded all use this track as the
     * current sura.
     */
    public Sura getCurrentPlayingSura() {
        return audioPlayerManager.getPlayingTrack();
    }

}
