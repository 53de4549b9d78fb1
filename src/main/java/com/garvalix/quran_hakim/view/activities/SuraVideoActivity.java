/*
 * Shows one sura's video with portrait controls and a full-screen landscape layout, and hands
 * playback, seeking, downloads, sharing and quality changes to SuraVideoPresenter while
 * implementing the view contract that the presenter calls back into. onCreate registers an
 * auto-rotate observer, creates the presenter, loads the sura and only then builds the views,
 * because view setup reads the loaded sura. The player is created and released in onStart/onStop
 * above SDK 23 and in onResume/onPause otherwise. The cached auto-rotate flag is shared by the
 * observer, the click handler, the double-touch callback and the broadcast receiver, and decides
 * whether a manual orientation request is made or the user is asked to rotate the device.
 */
package com.garvalix.quran_hakim.view.activities;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.Configuration.LocaleConfiguration;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.util.Util;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.custom.PlayPauseButton;
import com.garvalix.quran_hakim.view.util.DownloadManager;
import com.garvalix.quran_hakim.view.util.InternetChecker;
import com.garvalix.quran_hakim.view.util.Utilities;
import com.garvalix.quran_hakim.view.videos.SuraVideoContracts;
import com.garvalix.quran_hakim.view.videos.SuraVideoPresenter;

/**
 * The activity is itself the click listener for every button wired in initializeViews, the
 * seek-bar listener and the player view's external callback that reports double touches.
 */
public class SuraVideoActivity extends QuranHakimBaseActivity implements SuraVideoContracts.View,
        View.OnClickListener, SeekBar.OnSeekBarChangeListener, SimpleExoPlayerView.ExternalCallback {

    public static final String ACTION_VIEW = "com.google.android.exoplayer.demo.action.VIEW";

    private TextView videoPosition;
    private TextView videoDuration;
    private TextView suraTitleTextView;
    private TextView reciterTextView;
    private SeekBar seekBar;
    private PlayPauseButton playBtn;

    private LinearLayout textsContrainer;
    private LinearLayout progressContainer;
    private LinearLayout videoPlayerContainerView;
    private LinearLayout videoOptionsContainer;
    private LinearLayout videoPlayerControlsContainer;
    private ImageView fullScreenExit;

    /**
     * Portrait height of the player container as laid out in XML; 0 means it has not been recorded
     * yet. drawPortraitView writes it back after drawLandscapeView has set MATCH_PARENT.
     */
    private static int videoContainerHeightOnXmlLayout = 0;

    /**
     * Kept so the download-state setters can close the dialog if the download finishes or stops
     * while the dialog is still open.
     */
    private AlertDialog cancelDownloadAlertDialog;

    private SimpleExoPlayerView simpleExoPlayerView;

    private ImageView fullscreenChangeQuality;
    private ImageView videoQualityBtn;
    private ImageView forceLandscapeOption;
    private ImageView downloadVideo;
    private ProgressBar indicatorDownload;
    private Toolbar toolbar;
    private SuraVideoPresenter mPresenter;
    private LinearLayout rootView;
    /**
     * True only while the system ACCELEROMETER_ROTATION setting is 1. It is read in onCreate and
     * refreshed by rotationObserver, and gates every manual orientation change in this class.
     */
    private boolean isOrientationEnabled;

    /**
     * Reads the auto-rotate setting again on every notification of a change to it.
     */
    private ContentObserver rotationObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            isOrientationEnabled = isOrientationEnabled();
            // With auto-rotate on, the sensor drives orientation again, the exit button is hidden
            // and force-landscape is dimmed to 0.4, since its click is then refused with a
            // message; with auto-rotate off both are fully usable.
            if (isOrientationEnabled) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                fullScreenExit.setVisibility(View.GONE);
                forceLandscapeOption.setAlpha(0.4F);
            } else {
                fullScreenExit.setVisibility(View.VISIBLE);
                forceLandscapeOption.setAlpha(1.0F);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LocaleConfiguration.getInstance().refreshLocale(this, true);
        super.onCreate(savedInstanceState);

        // Observer registration, layout, presenter and views are set up on every creation,
        // a recreated activity included.
        getContentResolver().registerContentObserver(
                android.provider.Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true,
                rotationObserver);

        // When the activity opens with landscape resources and auto-rotate on, it is first locked
        // to portrait and, 500 ms later, handed back to the full sensor, after which the device's
        // pose decides the orientation.
        isOrientationEnabled = isOrientationEnabled();
        if (isOrientationEnabled && getResources().getBoolean(R.bool.is_landscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                }
            }, 500);
        }

        setContentView(R.layout.activity_sura_video);
        // Order matters: init binds this view to the presenter, and loadSura must run before
        // initializeViews, which dereferences getCurrentLoadedSura for the title, the reciter and
        // the download state. The resume position is cleared before the player is created in
        // onStart or onResume.
        mPresenter = new SuraVideoPresenter();
        mPresenter.init(this);
        mPresenter.loadSura();
        mPresenter.clearResumePosition();
        initializeViews();
    }


    @Override
    public void onStart() {
        super.onStart();

        // The height is read only under portrait resources, or in landscape while nothing has been
        // stored yet.
        if (!getResources().getBoolean(R.bool.is_landscape) || videoContainerHeightOnXmlLayout == 0) {
            // Static, so the value outlives one activity instance. It is recorded under portrait
            // resources, or on a first start in landscape, before drawLandscapeView has changed
            // it; drawPortraitView restores this height.
            videoContainerHeightOnXmlLayout = videoPlayerContainerView.getLayoutParams().height;
        }
        // Player creation and release are paired per SDK level: above 23 they happen in
        // onStart/onStop, at 23 and below in onResume/onPause, so each path creates the player
        // exactly once per visible period.
        if (Util.SDK_INT > 23) {
            mPresenter.initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if ((Util.SDK_INT <= 23)) {
            mPresenter.initializePlayer();
        }

        // Returning to the foreground in landscape hides the system bars again.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUi();
        }

        // The receiver is registered here and unregistered in onPause, so these actions are
        // handled only while the activity is resumed. The action strings must equal the case
        // labels in handleCustomPlayerOptionsReceiver character for character.
        IntentFilter handleVideoActionsFilter = new IntentFilter();
        handleVideoActionsFilter.addAction("\ncom.quran.quran_hakim.FULLSCREEN_EXIT_ACTION");
        handleVideoActionsFilter.addAction("\ncom.quran.quran_hakim.FULLSCREEN_SHARE_ACTION");
        handleVideoActionsFilter.addAction("\ncom.quran.quran_hakim.FULLSCREEN_CHANGE_QUALITY_ACTION");
        registerReceiver(handleCustomPlayerOptionsReceiver, handleVideoActionsFilter);
    }


    @Override
    public void onPause() {
        super.onPause();
        if ((Util.SDK_INT <= 23))
            mPresenter.releasePlayer();

        if (handleCustomPlayerOptionsReceiver != null) {
            unregisterReceiver(handleCustomPlayerOptionsReceiver);
        }

        // When pausing under landscape resources, the system bars are hidden again.
        if (getResources().getBoolean(R.bool.is_landscape)){
            hideSystemUi();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23)
            mPresenter.releasePlayer();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate.
        getContentResolver().unregisterContentObserver(rotationObserver);
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // A recreated activity under landscape resources hides the system bars straight away.
        if (getResources().getBoolean(R.bool.is_landscape)) {
            hideSystemUi();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Each request code selects what to resume after the answer; 0 is the code download()
        // passes when asking for write access.
        switch (requestCode) {
            case 0: { // write storage, asked for downloading the video
                // If request is cancelled, the returned arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // downloadSuraVideo dereferences the current sura, so it runs only when one is
                    // loaded.
                    if(mPresenter.getCurrentLoadedSura() != null) {
                        mPresenter.downloadSuraVideo();
                    }

                } else {
                    showMessage(R.string.message_permission_denied);
                }
            }
            break;

            case 1: { // read storage, asked for playing the video
                // If request is cancelled, the returned arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Creating the player and refreshing the download icons both read the current
                    // sura, so neither runs while no sura is loaded.
                    if(mPresenter.getCurrentLoadedSura() != null) {
                        mPresenter.initializePlayer();
                        updateDownloadUiStateAsPermissionGranted();
                    }

                } else {
                    showMessage(R.string.message_permission_denied);
                }
            }
            break;

            default:{ // TODO handle all other requestCodes
                // Any other request code shows the denied message whatever the answer was.
                showMessage(R.string.message_permission_denied);
            }break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The layout is switched by hand: landscape hides everything except the player and fills
        // the screen, portrait restores the bars and restores the saved container height. Any
        // other orientation value leaves the layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            drawLandscapeView();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            drawPortraitView();
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void updateUi(Sura sura) {
        // The title joins the sura name and the first video's name with a space, so a sura named
        // "A" whose first video is named "B" shows "A B"; an empty video list makes get(0) throw.
        suraTitleTextView.setText(sura.getName() + " " + sura.getVideos().get(0).getName());
        reciterTextView.setText(sura.getReciter());
        updateDownloadUiState();
    }

    @Override
    public void showCancelDownloadDialog() {
        // The dialog cannot be dismissed by tapping outside, so the user must choose: OK cancels
        // the download through the presenter, while Cancel closes it and recomputes the download
        // icons from the current state.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.message_cancel_download));
        builder.setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                mPresenter.cancelDownload();
            }
        });
        builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                updateDownloadUiState();
            }
        });

        builder.setCancelable(false);
        // Stored in the field so the download-state setters can dismiss it later.
        cancelDownloadAlertDialog = builder.create();
        cancelDownloadAlertDialog.show();
    }

    @Override
    public void drawLandscapeView() {
        hideSystemUi();
        toolbar.setVisibility(View.GONE);
        videoOptionsContainer.setVisibility(View.GONE);
        videoPlayerControlsContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
        textsContrainer.setVisibility(View.GONE);
        // The container is stretched to fill the screen, and the player's overlay controls are
        // made visible for full-screen use.
        ViewGroup.LayoutParams lp = videoPlayerContainerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        videoPlayerContainerView.setLayoutParams(lp);
        showControllerViews();
    }

    @Override
    public void drawPortraitView() {
        showSystemUi();
        toolbar.setVisibility(View.VISIBLE);
        videoOptionsContainer.setVisibility(View.VISIBLE);
        videoPlayerControlsContainer.setVisibility(View.VISIBLE);
        progressContainer.setVisibility(View.VISIBLE);
        textsContrainer.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp =
                videoPlayerContainerView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The saved XML height is put back, and the overlay is made INVISIBLE, which hides it but
        // keeps its space in the layout.
        lp.height = videoContainerHeightOnXmlLayout;
        videoPlayerContainerView.setLayoutParams(lp);
        hideControllerViews();
    }

    @Override
    public void setDownloadUiAsDownloaded() {
        // Downloaded: the icon stays visible but dimmed to 0.4 and the spinner is hidden.
        if (cancelDownloadAlertDialog != null && cancelDownloadAlertDialog.isShowing()) {
            cancelDownloadAlertDialog.dismiss();
        }
        downloadVideo.setVisibility(View.VISIBLE);
        downloadVideo.setAlpha(0.4F);
        indicatorDownload.setVisibility(View.GONE);
    }

    @Override
    public void setDownloadUiAsDownloadingNow() {
        // While downloading, the spinner replaces the icon; tapping the spinner opens the cancel
        // dialog.
        downloadVideo.setVisibility(View.GONE);
        indicatorDownload.setVisibility(View.VISIBLE);
    }

    @Override
    public void setDownloadUiAsNotDownloaded() {
        if (cancelDownloadAlertDialog != null && cancelDownloadAlertDialog.isShowing()) {
            cancelDownloadAlertDialog.dismiss();
        }
        // Not downloaded: the icon is shown at full opacity and the spinner is hidden.
        downloadVideo.setVisibility(View.VISIBLE);
        downloadVideo.setAlpha(1.0F);
        indicatorDownload.setVisibility(View.GONE);
    }

    @Override
    public void setVideoQualityUiToSd() {
        // SD is shown dimmed at 0.4 and HD at full opacity. The full-screen quality button is
        // null-checked because its lookup in initializeViews may find no view.
        videoQualityBtn.setAlpha(0.4F);
        if (fullscreenChangeQuality != null) {
            fullscreenChangeQuality.setAlpha(0.4F);
        }
    }

    @Override
    public void setVideoQualityUiToHd() {
        videoQualityBtn.setAlpha(1.0F);
        if (fullscreenChangeQuality != null) {
            fullscreenChangeQuality.setAlpha(1.0F);
        }
    }

    @Override
    public void showMessage(String message) {
        // Snackbars are anchored to the root layout.
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    public void showMessage(int messageId) {
        showMessage(getString(messageId));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event first shows the player's controller; the event then goes to the activity
        // and, only if the activity does not consume it, to the player view's media-key handling.
        simpleExoPlayerView.showController();
        return super.dispatchKeyEvent(event) || simpleExoPlayerView.dispatchMediaKeyEvent(event); // TODO video controller should be shown with KeyDown not keyUp
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnPlay: {

                // While the player is buffering, the toggle is refused with a snackbar and the
                // button's state stays unchanged.
                if (mPresenter.isBuffering()) {
                    Snackbar.make(getExoPlayerView(), getResources().getString(R.string.buffering), Snackbar.LENGTH_LONG).show();
                    return;
                }

                // The button keeps its own playing flag, which starts as true in initializeViews,
                // and each press flips the presenter, that flag and the icon together, so they
                // stay in step.
                if (!playBtn.isPlaying()) {
                    mPresenter.play();
                    playBtn.setPlaying(true);
                    playBtn.setImageResource(R.drawable.ic_pause);
                } else {
                    mPresenter.pause();
                    playBtn.setPlaying(false);
                    playBtn.setImageResource(R.drawable.ic_play);
                }
            }
            break;

            case R.id.btnPrev: {
                mPresenter.playPrevious();
            }
            break;

            case R.id.btnNext: {
                mPresenter.playNext();
            }
            break;

            // The previous/next buttons on the player overlay behave exactly like the ones in the
            // portrait controls.
            case R.id.exo_next: {
                mPresenter.playNext();
            }
            break;

            case R.id.exo_prev: {
                mPresenter.playPrevious();
            }
            break;

            case R.id.option_download: {
                download();
            }
            break;

            case R.id.option_force_landscape:
                // With auto-rotate on, the request is refused and the user is asked to rotate the
                // device; otherwise the screen is locked to landscape.
                if (isOrientationEnabled) {
                    showMessage(getString(R.string.message_rotate_device));
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;

            case R.id.option_share:
                mPresenter.shareSura();
                break;

            // Clicks on the root layout are consumed without effect.
            case R.id.root:
                break;

            case R.id.option_video_quality:
                mPresenter.changeVideoQuality();
                break;

            // Tapping the spinner offers to cancel the running download.
            case R.id.indicatorDownload:
                showCancelDownloadDialog();
                break;

            case R.id.button_backpress:
                onNavigateUp();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDoubleTouch() {
        if (!isOrientationEnabled) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeking happens only when the thumb is released, not while dragging; the progress uses the
     * same units as the track duration that updateSeekBar sets as the maximum.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mPresenter.seekTo(seekBar.getProgress());
    }

    /**
     * The bar shows the track duration as its maximum, the play position as its progress and the
     * buffered position as its secondary progress. The time labels copy the text of the player
     * view's own position and duration views, so both places show identical formatting.
     */
    public void updateSeekBar() {
        seekBar.setMax(mPresenter.getTrackDuration());
        seekBar.setProgress(mPresenter.getCurrentPlayerPosition());
        seekBar.setSecondaryProgress(mPresenter.getCurrentBufferedPosition());

        videoPosition.setText(((TextView) simpleExoPlayerView.findViewById(R.id.exo_position)).getText().toString());
        videoDuration.setText(((TextView) simpleExoPlayerView.findViewById(R.id.exo_duration)).getText().toString());
    }

    boolean isOrientationEnabled() {
        // A missing setting defaults to 0 and counts as off; only the value 1 counts as on.
        return Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    void showControllerViews() {
        findViewById(R.id.exo_overlay).setVisibility(View.VISIBLE);
    }

    void hideControllerViews() {
        findViewById(R.id.exo_overlay).setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the three flags on top of the current ones, so two calls in a row keep the bars hidden.
     */
    public void hideSystemUi() {
        int newUiOptions = getWindow().getDecorView().getSystemUiVisibility();

        // Hide navigation bar, status bar and use sticky immersive mode
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    public void showSystemUi() {
        // This replaces every flag, clearing the hide and immersive flags set by hideSystemUi,
        // while the two layout flags keep content laid out as if the bars were absent.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    void download() {
        // Downloading needs a connection, then a loaded sura, then, where the platform requires
        // it, write permission. Without the permission it is requested with code 0, and
        // onRequestPermissionsResult starts the download once it is granted. With no loaded sura
        // nothing happens and no message is shown.
        if (InternetChecker.isConnectingToInternet(SuraVideoActivity.this)) {
            if(mPresenter.getCurrentLoadedSura() != null) { // TODO check why mPresenter.getCurrentLoadedSura is null
                if (Utilities.doesAppNeedPermission()) {
                    if (!Utilities.isPermissionGranted(SuraVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        Utilities.askForPermission(SuraVideoActivity.this, R.string.message_permission_write_why,
                                0,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        mPresenter.downloadSuraVideo();
                    }
                } else {
                    mPresenter.downloadSuraVideo();
                }
            }
        } else {
            showMessage(R.string.error_checkInternet);
        }
    }

    public void updateDownloadUiState() {
        // Both read and write access must be granted for the state to be computed; otherwise the
        // not-granted handler runs, which leaves the icons unchanged.
        if (Utilities.doesAppNeedPermission()) {
            boolean isPermissionsGranted = Utilities.isPermissionGranted(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (isPermissionsGranted) {
                updateDownloadUiStateAsPermissionGranted();
            } else {
                updateDownloadUiStateAsPermissionNotGranted();
            }
        } else {
            updateDownloadUiStateAsPermissionGranted();
        }
    }

    private void updateDownloadUiStateAsPermissionGranted() {
        // The first video's SD link is the key passed to DownloadManager; a null link leaves the
        // icons untouched. The downloading check runs only when the presenter reports the video as
        // downloaded, so a download the presenter does not report that way shows the
        // not-downloaded icon.
        String url = mPresenter.getCurrentLoadedSura().getVideos().get(0).getLinkSd();
        if (url != null) {
            boolean isDownloaded = mPresenter.isSuraVideoDownloaded();
            if (isDownloaded) {
                if (DownloadManager.getInstance().isDownloadingNow(url)) {
                    setDownloadUiAsDownloadingNow();
                } else {
                    setDownloadUiAsDownloaded();
                }
            } else {
                setDownloadUiAsNotDownloaded();
            }
        }
    }

    private void updateDownloadUiStateAsPermissionNotGranted() {
        // TODO
    }

    public SimpleExoPlayerView getExoPlayerView() {
        return simpleExoPlayerView;
    }

    private void initializeViews() {
        // The root layout doubles as the snackbar anchor in showMessage.
        rootView = (LinearLayout) findViewById(R.id.root);
        rootView.setOnClickListener(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        findViewById(R.id.button_backpress).setOnClickListener(this);
        // The toolbar is installed as the action bar only when an action bar already exists, and
        // the window title is hidden in favour of the custom title text.
        if (getSupportActionBar() != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_backpress_24dp);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // prepare containers for next usages
        videoPlayerContainerView = (LinearLayout) findViewById(R.id.video_view_container);
        videoOptionsContainer = (LinearLayout) findViewById(R.id.options_container);
        textsContrainer = (LinearLayout) findViewById(R.id.texts_container);
        progressContainer = (LinearLayout) findViewById(R.id.progress_container);
        videoPlayerControlsContainer = (LinearLayout) findViewById(R.id.player_controller_container);

        // player controls
        simpleExoPlayerView = (SimpleExoPlayerView) findViewById(R.id.player_view);
        // The player view is given this activity, which implements its external callback, and
        // takes focus so key events reach it.
        simpleExoPlayerView.init(this);
        simpleExoPlayerView.requestFocus();
        simpleExoPlayerView.setUseController(true);
        suraTitleTextView = (TextView) findViewById(R.id.sura_title_text_view);
        // This is the same title text as updateUi builds, and it requires the sura loaded in
        // onCreate.
        suraTitleTextView.setText(mPresenter.getCurrentLoadedSura().getName() + " " + mPresenter.getCurrentLoadedSura().getVideos().get(0).getName());
        reciterTextView = (TextView) findViewById(R.id.reciter_text_view);
        reciterTextView.setText(mPresenter.getCurrentLoadedSura().getReciter());
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        videoPosition = (TextView) findViewById(R.id.video_position);
        videoDuration = (TextView) findViewById(R.id.video_duration);
        playBtn = (PlayPauseButton) findViewById(R.id.btnPlay);
        // The video starts playing as the screen opens (shouldAutoPlay).
        playBtn.setPlaying(true);
        playBtn.setImageResource(R.drawable.ic_pause);
        playBtn.setOnClickListener(this);
        findViewById(R.id.btnPrev).setOnClickListener(this);
        findViewById(R.id.btnNext).setOnClickListener(this);

        // options (bottom of screen portrait mode)
        forceLandscapeOption = (ImageView) findViewById(R.id.option_force_landscape);
        forceLandscapeOption.setOnClickListener(this);
        // The initial opacity matches what rotationObserver sets: dimmed when auto-rotate is on.
        forceLandscapeOption.setAlpha(isOrientationEnabled ? 0.4F :
                1.0F);
        findViewById(R.id.option_share).setOnClickListener(this);
        videoQualityBtn = (ImageView) findViewById(R.id.option_video_quality);
        videoQualityBtn.setOnClickListener(this);
        downloadVideo = (ImageView) findViewById(R.id.option_download);
        downloadVideo.setOnClickListener(this);
        indicatorDownload = (ProgressBar) findViewById(R.id.indicatorDownload);
        indicatorDownload.setOnClickListener(this);
        fullscreenChangeQuality = (ImageView) findViewById(R.id.exo_custom_fullscreen_change_quality);
        // The exit button's visibility is changed only by rotationObserver.
        fullScreenExit = (ImageView) findViewById(R.id.exo_custom_fullscreen_exit);
        findViewById(R.id.exo_next).setOnClickListener(this);
        findViewById(R.id.exo_prev).setOnClickListener(this);
        // update current status of downloading
        updateDownloadUiState();
    }

    /**
     * Handles the three actions registered in onResume: exit refuses with a message when
     * auto-rotate is on and otherwise locks portrait, while share and quality go to the same
     * presenter calls as their portrait buttons.
     */
    BroadcastReceiver handleCustomPlayerOptionsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {

                case "\ncom.quran.quran_hakim.FULLSCREEN_EXIT_ACTION": {
                    if (isOrientationEnabled) {
                        showMessage(getString(R.string.message_rotate_device));
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    break;
                }

                case "\ncom.quran.quran_hakim.FULLSCREEN_SHARE_ACTION": {
                    mPresenter.shareSura();
                }
                break;

                case "\ncom.quran.quran_hakim.FULLSCREEN_CHANGE_QUALITY_ACTION": {
                    mPresenter.changeVideoQuality();
                }
                break;

                default:
                    break;
            }
        }
    };
}
