/*
 * Plays a sura's video with ExoPlayer and handles its offline download for the sura video screen.
 * Call init first, then loadSura, which takes the sura from the shared video player manager.
 * initializePlayer then builds the player and prepares a source whose URI comes from getMp4Video.
 * releasePlayer saves the play flag and resume position so a later initializePlayer restores them.
 * Quality toggles, playlist steps and errors all rebuild the ExtractorMediaSource from the current
 * quality and download state. A self-reposting runnable refreshes the view's seek bar each second,
 * and DownloadManager callbacks update messages and download UI.
 */
package com.garvalix.quran_hakim.view.videos;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.model.remote.DataRepository;
import com.garvalix.quran_hakim.view.activities.SuraVideoActivity;
import com.garvalix.quran_hakim.view.player.MediaPlayerManagerContract;
import com.garvalix.quran_hakim.view.player.videoPlayer.VideoPlayerManager;
import com.garvalix.quran_hakim.view.util.DIConfiguration;
import com.garvalix.quran_hakim.view.util.DownloadManager;
import com.garvalix.quran_hakim.view.util.Utilities;
import com.thin.downloadmanager.DownloadRequest;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * Registers itself as the player listener and as the download callback, so player events and
 * download results all arrive on this object.
 */
public class SuraVideoPresenter implements SuraVideoContracts.Presenter, ExoPlayer.EventListener, DownloadManager.DownloadCallback {
    private SuraVideoActivity view;
    private DataRepository dataRepository;
    private VideoPlayerManager videoPlayerManager;
    private Sura sura;
    private boolean userDenied = false;
    /* Exo player variables */
    private Handler mainHandler;
    private SimpleExoPlayer player;
    /**
     * True when a newly built player or a playback error needs initializePlayer to create and
     * prepare a source again.
     */
    private boolean playerNeedsSource;
    private Uri mp4Video;
    private boolean shouldAutoPlay;
    /**
     * The resume fields start at 0 rather than the unset markers. Until clearResumePosition runs,
     * the first initializePlayer therefore treats window 0 at 0 ms as a resume point.
     */
    private int resumeWindow;
    private long resumePosition;
    private Handler seekBarHandler;
    private MediaSource videoSource;
    private DataSource.Factory dataSourceFactory;
    private ExtractorsFactory extractorsFactory;
    /**
     * Static and shared by all instances for adaptive video track selection; the data source
     * factory gets its own meter in initializePlayer.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private static final CookieManager DEFAULT_COOKIE_MANAGER;
    private DefaultTrackSelector trackSelector;
    private EventLogger eventLogger;
    private boolean suraIsDownloaded = false;
    /**
     * Set by getMp4Video when the chosen URI is the local file. getCurrentBufferedPosition reads
     * it to report the whole track as buffered.
     */
    private boolean downloadedBuffering = false;
    private final int SD = 0;
    private final int HD = 1;
    /**
     * Playback starts in SD, the only quality in which getMp4Video may pick a downloaded local
     * file.
     */
    private int current_video_quality = SD;

    public SuraVideoPresenter() {
    }

    @Override
    public void init(SuraVideoActivity view) {
        this.view = view;
        dataRepository = DIConfiguration.getInstance().provideDataRepo();
        videoPlayerManager = DIConfiguration.getInstance().provideVideoPlayerManager();
        mainHandler = new Handler();
        seekBarHandler = new Handler();
        shouldAutoPlay = true;
        // Installs the static manager as the process-wide cookie handler only if another handler
        // is the current default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        // Starts the once-per-second refresh loop. The runnable reposts itself until releasePlayer
        // removes it, and initializePlayer starts it again.
        seekBarHandler.postDelayed(updateSeekBar, 1000);
    }

    @Override
    public void loadSura() {
        // Every method that dereferences sura (sharing, downloading, cancelling) needs this to
        // have run first.
        sura = videoPlayerManager.getCurrentPlayingSura();
    }

    @Override
    public void shareSura() {
        // Needs a loaded sura with at least one video; the shared link is the first video's HD
        // URL, not the SD one.
        String shareText = sura.getName();
        shareText += "\n" + sura.getReciter() + " \n\n ";
        shareText += sura.getVideos().get(0).getLinkHd() + "\n\n";
        shareText += view.getString(R.string.app_name) + "\n\n";
        shareText += view.getString(R.string.app_url_description_android) + "  " + view.getString(R.string.app_url_android) + "\n\n";
        shareText += view.getString(R.string.app_url_description_ios) + "  " + view.getString(R.string.app_url_ios) + "\n\n";
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        shareIntent.setType("text/plain");
        view.startActivity(Intent.createChooser(shareIntent, view.getString(R.string.share_via)));
    }


    @Override
    public void downloadSuraVideo() {
        // The first video's id selects the stored file. If it is missing, the download starts into
        // the repository path with this presenter as callback. Otherwise an active download of the
        // SD link offers a cancel dialog, and anything else reports it as already downloaded.
        if (!dataRepository.isSuraVideoDownloaded(sura, getCurrentPlayingSuraVideoPart())) {
            DownloadManager.getInstance().download(getCurrentLoadedSura(), 0, dataRepository.createVideoDestinationPath(sura, getCurrentPlayingSuraVideoPart()), this);
            view.setDownloadUiAsDownloadingNow();
        } else {
            if (DownloadManager.getInstance().isDownloadingNow(getCurrentVideoUrl())) {
                view.showCancelDownloadDialog();
            } else {
                view.showMessage(view.getString(R.string.download_already_downloaded));
            }
        }
    }

    @Override
    public void changeVideoQuality() {
        // Switching quality re-prepares the player through updatePlayer before the label changes.
        // In HD, getMp4Video always streams; in SD it may use the local file.
        if (current_video_quality == SD) {
            current_video_quality = HD;
            updatePlayer();
            view.setVideoQualityUiToHd();
        } else if (current_video_quality == HD) {
            current_video_quality = SD;
            updatePlayer();
            view.setVideoQualityUiToSd();
        }
    }

    @Override
    public Sura getCurrentLoadedSura() {
        return sura;
    }

    @Override
    public void cancelDownload() {
        // Cancels part 0 of the loaded sura, deletes the stored video for the current part, then
        // has the view recompute its download state.
        DownloadManager.getInstance().cancel(getCurrentLoadedSura(), 0);
        dataRepository.deleteDownloadedSuraVideo(sura, getCurrentPlayingSuraVideoPart());
        view.updateDownloadUiState();
    }

    @Override
    public void onDownloadComplete(DownloadRequest downloadRequest, String suraName) {
        view.showMessage(view.getString(R.string.download_completed) + " " + suraName);
        view.updateDownloadUiState();
    }

    @Override
    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
        // Expects the request's download context to be a Sura, whose name is appended to the
        // cancelled message.
        view.showMessage(view.getString(R.string.message_download_cancelled) + " " + ((Sura) downloadRequest.getDownloadContext()).getName());
        view.setDownloadUiAsNotDownloaded();
    }

    @Override
    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onPositionDiscontinuity() {
        // playerNeedsSource is true only after an error or before a source is prepared, so only
        // then are position jumps recorded for the next initializePlayer.
        if (playerNeedsSource) {
            updateResumePosition();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        String errorString = null;
        // Only decoder-initialization failures produce a message. A null decoder name means none
        // was found: either the decoder query failed, a secure decoder was needed, or no decoder
        // handles the MIME type. A named decoder means it failed to instantiate.
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                // Special case for decoder initialization failures.
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = view.getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString =
                                view.getString(R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                    } else {
                        errorString = view.getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString =
                            view.getString(
                                    R.string.error_instantiating_decoder,
                                    decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            view.showMessage(errorString);
        }
        // Forces a rebuild of the source on the next initializePlayer. Behind-live-window errors
        // restart immediately from the default position; other errors keep the current position
        // for that later rebuild.
        playerNeedsSource = true;
        if (isBehindLiveWindow(e)) {
            clearResumePosition();
            initializePlayer();
        } else {
            updateResumePosition();

        }
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Track types 2 and 1 are ExoPlayer's video and audio types, matching the two messages. A
        // message shows only when a renderer exists but rejects the tracks.
        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            if (mappedTrackInfo.getTrackTypeRendererSupport(2)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                view.showMessage(R.string.error_unsupported_video);
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(1)
                    == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                view.showMessage(R.string.error_unsupported_audio);
            }
        }
    }

    public boolean isBuffering() {
        // Reports whether the player is loading media data, not whether playback is stalled.
        return player.isLoading();
    }

    public void play() {
        // Acts only in STATE_READY, so calls made while idle, buffering or ended are ignored.
        if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
            player.setPlayWhenReady(true);
        }
    }

    public void pause() {
        if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
            player.setPlayWhenReady(false);
        }
    }

    public void playNext() {
        // On success this swaps in the new sura and releases the old source. It then prepares a
        // fresh source with position and state reset, so the new sura starts from its beginning.
        // On failure it shows the given message resource.
        videoPlayerManager.playNextFromPlayList(view, new MediaPlayerManagerContract.MediaPlayerPlayCallback() {
            @Override
            public void ableToPlay(Sura playingSura) {
                sura = playingSura;
                videoSource.releaseSource();
                mp4Video = getMp4Video();
                videoSource =
                        new ExtractorMediaSource(
                                mp4Video, dataSourceFactory, extractorsFactory, mainHandler, eventLogger);
                player.prepare(videoSource, true, true);
                view.updateUi(sura);
            }

            @Override
            public void unableToPlay(int stringResErrorMessage) {
                view.showMessage(stringResErrorMessage);
            }
        });
    }

    public void playPrevious() {
        // Same steps as playNext, but moves backward in the playlist.
        videoPlayerManager.playPreviousFromPlayList(view, new MediaPlayerManagerContract.MediaPlayerPlayCallback() {
            @Override
            public void ableToPlay(Sura playingSura) {
                sura = playingSura;
                videoSource.releaseSource();
                mp4Video = getMp4Video();
                videoSource =
                        new ExtractorMediaSource(
                                mp4Video, dataSourceFactory, extractorsFactory, mainHandler, eventLogger);
                player.prepare(videoSource, true, true);
                view.updateUi(sura);
            }

            @Override
            public void unableToPlay(int stringResErrorMessage) {
                view.showMessage(stringResErrorMessage);
            }
        });
    }

    public void seekTo(int progress) {
        // Stops the pending refresh so the seek bar is not redrawn mid-seek. The target is clamped
        // to the duration: with 60000 ms, 70000 becomes 60000 and -5 becomes 0, and an unknown
        // duration seeks to 0.
        seekBarHandler.removeCallbacks(updateSeekBar);
        long seekPosition = player.getDuration() == C.TIME_UNSET ? 0 : Math.min(Math.max(0, progress), player.getDuration());
        player.seekTo(seekPosition);
        seekBarHandler.postDelayed(updateSeekBar, 1000);
    }

    // ----------------------------------------------------------------------------------//

    private void updatePlayer() {
        // Needs the factories and source that initializePlayer built. prepare with both resets
        // false keeps the current position, so playback continues at the same point in the new
        // quality.
        videoSource.releaseSource();
        mp4Video = getMp4Video();
        videoSource =
                new ExtractorMediaSource(
                        mp4Video, dataSourceFactory, extractorsFactory, mainHandler, eventLogger);
        player.prepare(videoSource, false, false);
    }

    public void releasePlayer() {
        if (player != null) {
            // Saves the play flag and position before release. Nulling player makes the next
            // initializePlayer build a new one and stops the refresh runnable from touching it.
            shouldAutoPlay = player.getPlayWhenReady();
            updateResumePosition();
            seekBarHandler.removeCallbacks(updateSeekBar);
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }
    }

    boolean playerIsNull() {
        return player == null;
    }


    // ----------------------------------------------------------------------------------//

    private Runnable updateSeekBar = new Runnable() {
        @Override
        public void run() {
            // Calls the view only while a player exists and is set to play, but always reposts
            // itself, so the loop keeps running while paused.
            if (!playerIsNull() && player.getPlayWhenReady()) {
                view.updateSeekBar();
            }
            seekBarHandler.postDelayed(this, 1000);
        }
    };


    public int getTrackDuration() {
        // Narrows the millisecond duration from long to int for the view's seek bar.
        return (int) player.getDuration();
    }

    public int getCurrentPlayerPosition() {
        return (int) player.getCurrentPosition();
    }

    public int getCurrentBufferedPosition() {
        int buffer_progress;
        // The whole track counts as buffered only when downloadedBuffering is set and the
        // external-storage read permission is either not needed or granted. Otherwise this returns
        // the player's buffered position. suraIsDownloaded records which of the two was chosen.
        if (Utilities.doesAppNeedPermission()) {
            if (Utilities.isPermissionGranted(view, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                /* If sura is downloaded */
                if (downloadedBuffering) {
                    suraIsDownloaded = true;
                    buffer_progress = getTrackDuration();
                } else {
                    suraIsDownloaded = false;
                    buffer_progress = (int) player.getBufferedPosition();
                }
            } else {
                suraIsDownloaded = false;
                buffer_progress = (int) player.getBufferedPosition();

            }
        } else {
            if (downloadedBuffering) {
                suraIsDownloaded = true;
                buffer_progress = getTrackDuration();
            } else {
                suraIsDownloaded = false;
                buffer_progress = (int) player.getBufferedPosition();
            }
        }
        return buffer_progress;
    }


    /* Exo player methods */
    private Uri getMp4Video() {
        Uri videoUri;
        // HD always streams the remote HD link and clears downloadedBuffering. SD uses the stored
        // file when it exists and storage is readable. For example, in SD with the permission
        // needed but denied, the SD link streams even if the file is downloaded.
        if (current_video_quality == HD) {
            downloadedBuffering = false;
            videoUri = Uri.parse(videoPlayerManager.getCurrentPlayingSura().getVideos().get(0).getLinkHd());
        } else {
            if (Utilities.doesAppNeedPermission()) {
                if (Utilities.isPermissionGranted(view, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    // The downloaded check and path use the sura field, while the stream links
                    // come from the manager's current sura.
                    if (dataRepository.isSuraVideoDownloaded(sura, getCurrentPlayingSuraVideoPart())) {
                        downloadedBuffering = true;
                        videoUri = Uri.parse(dataRepository.createVideoDestinationPath(sura, getCurrentPlayingSuraVideoPart()));
                    } else {
                        downloadedBuffering = false;
                        videoUri = Uri.parse(videoPlayerManager.getCurrentPlayingSura().getVideos().get(0).getLinkSd());
                    }
                } else {
                    downloadedBuffering = false;
                    videoUri = Uri.parse(videoPlayerManager.getCurrentPlayingSura().getVideos().get(0).getLinkSd());

                }
            } else {
                if (dataRepository.isSuraVideoDownloaded(sura, getCurrentPlayingSuraVideoPart())) {
                    downloadedBuffering = true;
                    videoUri = Uri.parse(dataRepository.createVideoDestinationPath(sura, getCurrentPlayingSuraVideoPart()));
                } else {
                    downloadedBuffering = false;
                    videoUri = Uri.parse(videoPlayerManager.getCurrentPlayingSura().getVideos().get(0).getLinkSd());
                }
            }
        }
        return videoUri;
    }

    // helper method to get current playing sura video part
    private int getCurrentPlayingSuraVideoPart() {
        Sura currentPlaying = videoPlayerManager.getCurrentPlayingSura();
        // The first video's id is the part number passed to every repository download check and
        // path.
        return currentPlaying.getVideos().get(0).getId();
    }

    // helper method to get current playing sura download sd url
    private String getCurrentVideoUrl() {
        return sura.getVideos().get(0).getLinkSd();
    }

    public boolean isSuraVideoDownloaded() {
        return (dataRepository.isSuraVideoDownloaded(sura, getCurrentPlayingSuraVideoPart()));
    }

    private void updateResumePosition() {
        // Unseekable windows store C.TIME_UNSET, so a later seek lands on that window's default
        // position.
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition =
                player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition()) : C.TIME_UNSET;
    }

    public void clearResumePosition() {
        // With INDEX_UNSET, initializePlayer skips its seek and lets prepare reset the position.
        resumeWindow = C.INDEX_UNSET;
        resumePosition = C.TIME_UNSET;
    }

    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        // Only source errors qualify; the cause chain is walked until a BehindLiveWindowException
        // is found or it runs out.
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    public void initializePlayer() {
        Intent intent = view.getIntent();
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveVideoTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // A new player also restarts the refresh loop; removing first keeps a single runnable
            // queued.
            player = ExoPlayerFactory.newSimpleInstance(view, trackSelector, new DefaultLoadControl());
            seekBarHandler.removeCallbacks(updateSeekBar);
            seekBarHandler.postDelayed(updateSeekBar, 1000);
            player.addListener(this);
            eventLogger = new EventLogger(trackSelector);
            player.addListener(eventLogger);
            player.setAudioDebugListener(eventLogger);
            player.setVideoDebugListener(eventLogger);
            player.setMetadataOutput(eventLogger);
            view.getExoPlayerView().setPlayer(player);
            // Restores the play flag saved by releasePlayer; it is true on the first run.
            player.setPlayWhenReady(shouldAutoPlay);
            playerNeedsSource = true;
        }
        if (playerNeedsSource) {
            String action = intent.getAction();
            // A source is built only for this intent action. Any other action shows a message and
            // leaves playerNeedsSource true, so a later call retries.
            if ("com.google.android.exoplayer.demo.action.VIEW".equals(action)) {
                mp4Video = getMp4Video();

                // The seek happens before prepare, and prepare resets the position only when no
                // resume point exists, so the seek survives.
                boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
                if (haveResumePosition) {
                    player.seekTo(resumeWindow, resumePosition);
                }

                DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
                // Stored in fields because updatePlayer, playNext and playPrevious reuse these
                // factories to build their sources.
                dataSourceFactory = new DefaultDataSourceFactory(view, Util.getUserAgent(view, view.getString(R.string.app_name)), bandwidthMeter);
                extractorsFactory = new DefaultExtractorsFactory();
                videoSource = new ExtractorMediaSource(
                        mp4Video, dataSourceFactory, extractorsFactory, mainHandler, eventLogger);

                player.prepare(videoSource, !haveResumePosition, false);
                playerNeedsSource = false;
            } else {
                view.showMessage(view.getString(R.string.unexpected_intent_action, action));
            }
        }
    }

    static {
        // Accepts cookies only from the server that set them; init installs this shared manager as
        // the default cookie handler.
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

}
