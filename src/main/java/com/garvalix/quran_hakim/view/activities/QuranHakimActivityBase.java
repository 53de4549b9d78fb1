/*
 * Hosts the main screen: a swappable fragment area (sura list, downloads, about), a navigation
 * drawer, a segmented mode switch and a sliding player panel with a collapsed mini player and an
 * expanded full player. Clicks, drawer picks and mode changes are turned into calls on the
 * presenter. Player and download progress come back as EventBus events, and a Handler loop
 * refreshes the seek bar and position text. Views are looked up once in onCreate, and the
 * presenter is bound in onStart and unbound in onDestroy. The current sura is always read from the
 * presenter, never stored here.
 */
package com.garvalix.quran_hakim.view.activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.Configuration.LocaleConfiguration;
import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.presenter.QuranHakimPresenter;
import com.garvalix.quran_hakim.view.custom.PlayPauseButton;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerCancelEvent;
import com.garvalix.quran_hakim.view.downloaded.events.DownloadManagerEvent;
import com.garvalix.quran_hakim.view.fragments.DownloadedFragment;
import com.garvalix.quran_hakim.view.fragments.SuraListFragment;
import com.garvalix.quran_hakim.view.list.SuraItemListener;
import com.garvalix.quran_hakim.view.main.QuranHakimContract;
import com.garvalix.quran_hakim.view.main.ui.AboutFragment;
import com.garvalix.quran_hakim.view.player.audioPlayer.AudioPlayerService;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerOnPreparingEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerPauseEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerPreparedEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerStopEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.UpdateUiAsPlayingEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout;
import com.garvalix.quran_hakim.view.player.audioPlayer.slidingUpPanelHelper.SlidingUpPanelLayout.PanelState;
import com.garvalix.quran_hakim.view.util.DownloadManager;
import com.garvalix.quran_hakim.view.util.InternetChecker;
import com.garvalix.quran_hakim.view.util.Time;
import com.garvalix.quran_hakim.view.util.Utilities;

import info.hoang8f.android.segmented.SegmentedGroup;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class QuranHakimActivityBase extends QuranHakimBaseActivity implements QuranHakimContract.View,
        View.OnClickListener,SeekBar.OnSeekBarChangeListener,SlidingUpPanelLayout.PanelSlideListener,RadioGroup.OnCheckedChangeListener,SuraItemListener,NavigationView.OnNavigationItemSelectedListener{
    /**
     * Created in onCreate but bound to this view only in onStart, so presenter calls that reach
     * the view should not run before onStart.
     */
    private QuranHakimPresenter presenter;


    /**
     * Drawer whose open state also takes part in back handling: an open drawer is closed before
     * any fragment navigation.
     */
    private DrawerLayout drawerLayout;

    /**
     * The player panel, which is hidden at creation, collapsed to the mini player, or expanded to
     * the full player.
     */
    private SlidingUpPanelLayout slidingPlyerLayout;

    /**
     * Kept in sync by onPanelCollapsed and onPanelExpanded, so it reflects the last finished slide
     * rather than a slide in progress.
     */
    private boolean isSlidingPlayerExpanded = false;
    /**
     * Starts true to match the visible segment bar; removeSegmentControl clears it on the about
     * screen, and addSegmentControl sets it again.
     */
    private boolean isSegmentControlAdded = true;

    /**
     * Wrapper that is slid, faded and hidden as the segmented control's visible container.
     */
    private FrameLayout segmentGroupContainer;
    private SegmentedGroup segmentedGroup;

    /**
     * The expanded and collapsed headers are cross-faded by the panel callbacks so only one is
     * visible at a time.
     */
    private RelativeLayout expandedPlayerHeader;
    private RelativeLayout collapsedPlayerHeader;

    /**
     * Shown whenever the panel is anchored, collapsed or expanded and removed when it is hidden,
     * following the panel state.
     */
    private View miniPlayerPlaceholder;

    protected TextView suraName;

    protected TextView suraNameMiniPlayer;

    /**
     * Loading overlays for the mini and full player, visible from the preparing event until the
     * prepared event.
     */
    private LinearLayout layoutLoaderMini;
    private LinearLayout layoutLoader;



    protected TextView reciterMiniPlayer;

    /**
     * Full-player and mini-player toggles; their isPlaying flags are what onClick,
     * onPlayerPreparedEvent and onUpdateUiAsPlayingEvent test.
     */
    public PlayPauseButton btnPlay;

    public PlayPauseButton btnPlayMiniPlayer;

    /**
     * Looks up the same view id as audioProgressControl, so both fields point at one SeekBar; this
     * one carries the download state as secondary progress.
     */
    private SeekBar sProgressBar;

    private TextView audioPositionView;
    private TextView audioDurationView;

    protected TextView reciterName;

    /**
     * Spinner shown in place of downloadSoundBtn while a download runs; tapping it asks whether to
     * cancel.
     */
    private ProgressBar indicatorDownload;
    private ImageView downloadSoundBtn;
    private ImageView btnNext;
    private ImageView btnPrevious;
    private ImageView btnShare;


    /**
     * Seek control with a 0..100 range (set through sProgressBar); its listener is detached while
     * the player is preparing.
     */
    private SeekBar audioProgressControl;
    /**
     * Built as a field, so it posts to the looper of the thread creating the activity;
     * updateTimeTask is the only runnable posted to it.
     */
    private Handler timeHandler = new Handler();
    /**
     * Track length and current position in milliseconds as reported by the player; duration 0
     * means unknown and stops the timer loop.
     */
    private int duration = 0;
    private int progress = 0;

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Kept so the download state setters can dismiss the cancel prompt when the download finishes
     * or is cancelled elsewhere.
     */
    private AlertDialog cancelDownloadAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locale is refreshed before setContentView, so the inflated layout picks up the chosen
        // language resources.
        LocaleConfiguration.getInstance().refreshLocale(this, true);

        setContentView(R.layout.activity_main);

        presenter = new QuranHakimPresenter();

        // Order matters: initSlidingUpPanel looks up the player views that the later event
        // handlers and timer use, and it hides the panel before any of them run.
        initializeViews();
        initializeDrawer();
        initSlidingUpPanel();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore the player panel is hidden again, so the panel does not come back
        // showing stale sura data.
        if (slidingPlyerLayout.getPanelState() != PanelState.HIDDEN)
            hidePlayer();
    }

    @Override
    protected void onStart() {
        super.onStart();


        // Binding here, before any fragment is added, lets the fragment and the intent branch
        // below reach the presenter through this view.
        presenter.bind(this);

        // Only adds the list on first start; after a restart the fragment manager has already
        // restored the previous fragment.
        if(!isThereIsAnyFragmentLoaded())
            showListFragment();

        // The two player actions (set by the notification) show the mini player and start the
        // timer, and set the play/pause buttons to match the player.
        if(getIntent().getAction() != null && getIntent().getAction().startsWith("music.player.OPEN_PLAYER")) {
            // Any action that starts with the prefix but matches neither exact action still
            // collapses the panel and starts the timer, with the buttons left as they were.
            if (getIntent().getAction().equals("music.player.OPEN_PLAYER.PLAYING")) {
                // Opened while the player was playing
                toggleMiniPlayerPlaceholder(true);
                // Both branches show the placeholder first so the content area leaves room for the
                // mini player that is collapsed in next.
                updateControlsViewAsPlaying();
            } else if (getIntent().getAction().equals("music.player.OPEN_PLAYER.PAUSED")) {
                // Opened while the player was paused
                toggleMiniPlayerPlaceholder(true);
                updateControlsViewAsPaused();
            }

            // Show mini player
            slidingPlyerLayout.setPanelState(PanelState.COLLAPSED);

            // Needs a current sura from the presenter; opening from the player actions implies one
            // is playing or paused.
            updateSlidingPlayerViewInnerContent();
            // Reads duration and position straight from the running player, so the labels are
            // correct before the first timer tick.
            preparePlayerTimer();

            // Reset activity intent
            setIntent(new Intent());

            // Clearing the intent above stops a later onStart, such as after returning from
            // another app, from handling the same player action again.
            timeHandler.post(updateTimeTask);
        }

        // Runs on every start so the download icon reflects files finished or removed while the
        // activity was stopped.
        updateDownloadUiState();

        // The guard prevents a double registration, which EventBus rejects; onResume repeats it
        // because onPause unregisters.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Mode 0 selects the video button and any other value the audio button; checking a
        // different button also fires onCheckedChanged, which writes the mode back and refreshes
        // the current fragment.
        segmentedGroup.check(presenter.getCurrentMode() == 0 ? R.id.button_video_mode : R.id.button_audio_mode);

        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Events are only received between onResume and onPause, so player and download changes
        // while paused are picked up again through updateDownloadUiState in onStart.
        eventBus.unregister(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding first keeps presenter callbacks from reaching views during teardown.
        presenter.unbind();

        eventBus.unregister(this);

        // Removing the runnable stops the one-second loop, which would otherwise keep rescheduling
        // itself and holding the activity.
        timeHandler.removeCallbacks(updateTimeTask);

        super.onDestroy();

        // Cleaned after super.onDestroy, so the shared download manager is reset whenever this
        // activity is destroyed.
        DownloadManager.getInstance().clean();
    }

    @Override
    public void onBackPressed() {
        // The segment bar is restored on every back press, which undoes removeSegmentControl when
        // leaving the about screen.
        addSegmentControl();
        showSegmentControl();

        // Closing an expanded player and closing the drawer both consume the press; fragment
        // navigation runs only when neither happened.
        boolean overrideSuperBehaviour = false;
        if (isSlidingPlayerExpanded) {
            collapsedPlayer();
            isSlidingPlayerExpanded = false;
            overrideSuperBehaviour = true;
        }

        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            overrideSuperBehaviour = true;
        }

        if (!overrideSuperBehaviour) {

            Log.d("FragmentsCount", "onBackPressed: "+ getSupportFragmentManager().getBackStackEntryCount());

            if(getSupportFragmentManager().getBackStackEntryCount() > 0){
                // Back stack entries are popped first; the fragment replacements in this class
                // don't add any, so the branch below is the usual path.
                getSupportFragmentManager().popBackStackImmediate();
            }else{

                // From the list, back sends the task home instead of finishing, which keeps the
                // activity and any playback UI alive; from any other fragment it returns to the
                // list.
                if (findFragmentById(R.id.fragmentHolder).getTag().matches("SuraListFragment")){
                    NavigateToHome();
                }
                else {
                    // Go to list
                    showListFragment();
                }
            }
        }
    }

    /**
     * Launches the home screen as a new task, leaving this activity in the background instead of
     * closing it.
     */
    private void NavigateToHome() {
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * True once any fragment sits in the holder, including one restored by the fragment manager.
     */
    private boolean isThereIsAnyFragmentLoaded(){
        return this.getSupportFragmentManager().findFragmentById(R.id.fragmentHolder) != null;
    }

    @Override
    public void showListFragment() {


        changeToolbarTitleTo(R.string.main_toolbar_title);
        addSuraListFragment();
        addSegmentControl();
        collapsedPlayer();
    }

    @Override
    public void showAboutFragment() {
        // Skips the transaction when the about fragment is already shown; the tag test is a
        // regular expression match, which for these plain tags acts as equality.
        if (!findFragmentById(R.id.fragmentHolder).getTag().matches("AboutFragmentBase")) {
            changeToolbarTitleTo(R.string.main_toolbar_title);
            // The about screen has no mode switch, so the bar is removed and the panel height
            // shrinks to the plain mini player height.
            removeSegmentControl();
            collapsedPlayer();
            this.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragmentHolder, AboutFragment.newInstance(),"AboutFragmentBase")
                    .commit();
        }
    }

    @Override
    public void showDownloadedFragment() {

        // Re-adds the segment bar only when coming from the about screen; otherwise it is already
        // present and only the player is collapsed.
        if (!findFragmentById(R.id.fragmentHolder).getTag().matches(DownloadedFragment.TAG)) {
            if (!isSegmentControlAdded) {
                addSegmentControl();
                collapsedPlayer();
                showSegmentControl();
            } else
                collapsedPlayer();
            changeToolbarTitleTo(R.string.downloaded_toolbar_title);
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.fragmentHolder, DownloadedFragment.getInstance(), DownloadedFragment.TAG)
                    .commit();
        }
    }

    @Override
    public void expandedPlayer() {
        slidingPlyerLayout.setPanelState(PanelState.EXPANDED);
    }

    @Override
    public void collapsedPlayer() {
        // Only an expanded panel is collapsed, so a hidden player stays hidden when navigating.
        if (slidingPlyerLayout.getPanelState() == PanelState.EXPANDED)
            slidingPlyerLayout.setPanelState(PanelState.COLLAPSED);
    }

    @Override
    public void hidePlayer() {
        slidingPlyerLayout.setPanelState(PanelState.HIDDEN);
    }

    @Override
    public void showSegmentControl() {
        // The slide and the visibility change start together; the 300 ms translation plays while
        // the view is already visible.
        slideUp(segmentGroupContainer);
        segmentGroupContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void addSegmentControl() {
        showSegmentControl();
        isSegmentControlAdded = true;
        // The panel peek height becomes the overhang height, which leaves room for the segment bar
        // under the mini player; removeSegmentControl sets it back to the mini player height.
        slidingPlyerLayout.setPanelHeight(this.getResources().getDimensionPixelOffset(R.dimen.mini_player_over_hang_height));
    }

    @Override
    public void hideSegmentControl() {
        // Visibility goes to GONE at once, so the slide-down animation is not seen and only the
        // translation of 250 is left for the next slideUp to undo.
        slideDown(segmentGroupContainer);
        segmentGroupContainer.setVisibility(View.GONE);
    }

    @Override
    public void removeSegmentControl() {
        hideSegmentControl();
        isSegmentControlAdded = false;
        slidingPlyerLayout.setPanelHeight(this.getResources().getDimensionPixelOffset(R.dimen.mini_player_height));
    }

    @Override
    public void showCancelDownloadDialog() {
        // A prompt for the download spinner: OK asks the presenter to cancel, Cancel restores the
        // downloading look.
        AlertDialog.Builder builder = new AlertDialog.Builder(QuranHakimActivityBase.this);
        builder.setMessage(getString(R.string.message_cancel_download));

        builder.setPositiveButton(getString(R.string.dialog_action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                presenter.cancelDownload();
            }
        });

        builder.setNegativeButton(getString(R.string.dialog_action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Called again so the spinner stays showing after the prompt closes without
                // cancelling.
                setDownloadUiAsDownloadingNow();
            }
        });


        // Not cancelable, so the prompt only closes through one of its two buttons or by a state
        // setter dismissing it.
        builder.setCancelable(false);

        cancelDownloadAlertDialog = builder.create();
        cancelDownloadAlertDialog.show();
    }

    @Override
    public void setDownloadUiAsDownloaded() {
        // A finished download makes a pending cancel prompt pointless, so it is closed first.
        if(cancelDownloadAlertDialog != null && cancelDownloadAlertDialog.isShowing())
            cancelDownloadAlertDialog.dismiss();

        downloadSoundBtn.setVisibility(View.VISIBLE);
        // The button stays visible but dimmed to 0.4, and the full secondary progress shows the
        // whole track as available locally.
        downloadSoundBtn.setAlpha(.4f);
        indicatorDownload.setVisibility(View.GONE);
        sProgressBar.setSecondaryProgress(sProgressBar.getMax());
    }

    @Override
    public void setDownloadUiAsDownloadingNow() {

        // The spinner replaces the download button, and secondary progress is cleared while the
        // file is incomplete.
        downloadSoundBtn.setVisibility(View.GONE);
        indicatorDownload.setVisibility(View.VISIBLE);
        sProgressBar.setSecondaryProgress(0);
    }

    @Override
    public void setDownloadUiAsNotDownloaded() {
        if(cancelDownloadAlertDialog != null && cancelDownloadAlertDialog.isShowing())
            cancelDownloadAlertDialog.dismiss();

        // Full opacity marks the button as actionable again, undoing the 0.4 dim of the downloaded
        // state.
        downloadSoundBtn.setVisibility(View.VISIBLE);
        downloadSoundBtn.setAlpha(1.0f);
        indicatorDownload.setVisibility(View.GONE);
        sProgressBar.setSecondaryProgress(0);
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(QuranHakimActivityBase.this, message, Toast.LENGTH_LONG).show();
    }

    @Subscribe
    public void onPlayerOnPreparingEvent(PlayerOnPreparingEvent playerOnPreparingEvent){
        layoutLoaderMini.setVisibility(View.VISIBLE);
        layoutLoader.setVisibility(View.VISIBLE);
        slidingPlyerLayout.setPanelState(PanelState.EXPANDED);

        // Must run before the content update, because updateSlidingPlayerViewInnerContent
        // schedules the timer that this removes.
        resetPlayerTimer();

        updateSlidingPlayerViewInnerContent();

        waitingServer(true);
    }

    @Subscribe
    public void onPlayerPreparedEvent(PlayerPreparedEvent playerPreparedEvent) {
        // Duration arrives in milliseconds and feeds the percentage math in updateTimeTask and
        // onStopTrackingTouch.
        duration = playerPreparedEvent.getDuration();
        audioDurationView.setText(Time.getTimeFormat(duration));
        audioDurationView.setVisibility(View.VISIBLE);
        updateDownloadUiState();

        // Controls are reattached only now, so taps and seeks during preparation are ignored
        // rather than sent to an unready player.
        waitingServer(false);

        timeHandler.post(updateTimeTask);

        layoutLoaderMini.setVisibility(View.GONE);
        layoutLoader.setVisibility(View.GONE);

        // Switches to the playing look if either button is out of step, so both buttons always end
        // up in the same state.
        if (!btnPlay.isPlaying() || !btnPlayMiniPlayer.isPlaying())
            updateControlsViewAsPlaying();
    }

    @Subscribe
    public void onPlayerPauseEvent(PlayerPauseEvent playerPauseEvent) {
        // Stopping the loop leaves the last position on screen while paused.
        timeHandler.removeCallbacks(updateTimeTask);
        updateControlsViewAsPaused();
    }

    @Subscribe
    public void onPlayerStopEvent(PlayerStopEvent playerStopEvent) {
        // Stop clears the timer, zeroes the slider and position and blanks the duration, but the
        // panel stays where it is.
        timeHandler.removeCallbacks(updateTimeTask);
        updateProgress(0, 0);
        audioDurationView.setText("-:--");
        updateControlsViewAsPaused();
    }

    @Subscribe
    public void onUpdateUiAsPlayingEvent(UpdateUiAsPlayingEvent updateUiAsPlayingEvent) {
        // Runs only when the buttons were not already playing, so a repeated event does not post a
        // second copy of the timer loop.
        if (!btnPlay.isPlaying() || !btnPlayMiniPlayer.isPlaying()) {
            updateControlsViewAsPlaying();
            timeHandler.post(updateTimeTask);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadManagerEvent(DownloadManagerEvent downloadManagerEvent){
        // A finished download refreshes the UI only for the sura now in the player; downloads of
        // other suras don't change it.
        if(!downloadManagerEvent.isDownloading()) {
            // Download has finished.
            // Make sure that the downloaded sura is the current one,
            // then refresh view to be downloaded.
            if (presenter.getCurrentPlayingSura().getSuraNum() == downloadManagerEvent.getSura().getSuraNum()) {
                updateDownloadUiState();
            }
        }else{
            // Download is taking place right now.
            if(downloadManagerEvent.isDownloading() && downloadManagerEvent.getDownloadingUrl().contains(".mp3")){
                setDownloadUiAsDownloadingNow();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadManagerCancelEvent(DownloadManagerCancelEvent downloadManagerCancelEvent){
        // A cancel only resets the button when it is for the sura now in the player.
        if (presenter.getCurrentPlayingSura().getSuraNum() == downloadManagerCancelEvent.getSura().getSuraNum()) {
            setDownloadUiAsNotDownloaded();
        }
    }

    private void waitingServer(boolean waiting) {
        // Passing null detaches each listener, so while waiting the controls and the seek bar
        // ignore input; false puts this activity back as listener.
        btnPlay.setOnClickListener(waiting ? null : this);
        btnPlayMiniPlayer.setOnClickListener(waiting ? null : this);
        btnNext.setOnClickListener(waiting ? null : this);
        btnPrevious.setOnClickListener(waiting ? null : this);
        btnShare.setOnClickListener(waiting?null:this);
        downloadSoundBtn.setOnClickListener(waiting?null:this);
        indicatorDownload.setOnClickListener(waiting?null:this);
        audioProgressControl.setOnSeekBarChangeListener(waiting ? null : this);
    }

    private void resetPlayerTimer() {
        // The running loop is removed before the labels are cleared, so a pending tick can't write
        // the old position back.
        timeHandler.removeCallbacks(updateTimeTask);
        audioDurationView.setText("-:--");
        updateProgress(0, 0);
        progress = 0;
    }

    /**
     * The position text takes milliseconds and the slider takes a 0..100 percentage, which is cast
     * down to an int.
     */
    private void updateProgress(int currentPosition, float sliderBallValue) {
        if (audioProgressControl != null) {
            audioProgressControl.setProgress((int) sliderBallValue);
            audioPositionView.setText(Time.getTimeFormat(currentPosition));
        }
    }

    void showMessage(int stringRes) {
        showMessage(getString(stringRes));
    }

    /**
     * Sets the custom title view in the layout rather than the action bar title.
     */
    void changeToolbarTitleTo(int stringRes) {
        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(stringRes));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.list_navigation_list_sura:
                // Reselecting the current screen only collapses the player; only a different
                // screen is swapped in.
                if(!fragmentAlreadyLoaded("SuraListFragment")) {
                    showListFragment();
                }else
                    collapsedPlayer();

                drawerLayout.closeDrawer(Gravity.START, true);
                return true;


            // The category, group and moshaf entries only collapse the player and close the
            // drawer; they open no screen.
            case R.id.list_navigation_list_category:
                collapsedPlayer();
                drawerLayout.closeDrawer(Gravity.START, true);
                return true;

            case R.id.list_navigation_list_group:
                collapsedPlayer();
                drawerLayout.closeDrawer(Gravity.START, true);
                return true;

            case R.id.list_navigation_list_moshaf:
                collapsedPlayer();
                drawerLayout.closeDrawer(Gravity.START, true);
                return true;

            case R.id.list_navigation_downloaded:
                if(!fragmentAlreadyLoaded(DownloadedFragment.TAG)) {
                    showDownloadedFragment();
                } else
                    collapsedPlayer();

                drawerLayout.closeDrawer(Gravity.START, true);
                return true;
            case R.id.list_navigation_about:
                if (!fragmentAlreadyLoaded("AboutFragmentBase")){
                    showAboutFragment();
                }else
                    collapsedPlayer();


                drawerLayout.closeDrawer(Gravity.START, true);
                return true;
        }
        // Unknown items return false, so the navigation view does not mark them as selected.
        return false;
    }

    private boolean fragmentAlreadyLoaded(String tag) {
        // Exact tag comparison against the fragment currently in the holder.
        return findFragmentById(R.id.fragmentHolder).getTag().equals(tag);
    }

    private Fragment findFragmentById(int id) {
        return this.getSupportFragmentManager().findFragmentById(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minimize_player:
                collapsedPlayer();
                break;
            case R.id.collapsed_player_header:
                expandedPlayer();
                break;
            case R.id.btnPlay:
            case R.id.btnPlayMiniPlayer:
                // Both play buttons decide by the full player's state, so the mini button follows
                // it. btnPlay is set to playing before the call, so a quick second tap pauses
                // instead of starting again.
                if (btnPlay.isPlaying()) {
                    presenter.pauseSura();
                } else {
                    btnPlay.setPlaying(true);
                    presenter.playSura();
                }
                break;
            case R.id.btnNext:
                presenter.playNextSura();
                break;
            case R.id.btnPrev:
                presenter.playPreviousSura();
                break;
            case R.id.downloadSound:
                download();
                break;
            case R.id.indicatorDownload:
                showCancelDownloadDialog();
                break;
            case R.id.button_drawer:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.shareSound:

                // The share text is the sura name, its audio URL, the app name, then the Android
                // and iOS store lines, with blank lines in between.
                Sura currentSelectedSura = presenter.getCurrentPlayingSura();

                String message = currentSelectedSura.getName()+"\n\n";
                message+=currentSelectedSura.getAudioUrl()+"\n\n";
                message+=getString(R.string.app_name)+"\n\n";
                message+=getString(R.string.app_url_description_android)+"  "+getString(R.string.app_url_android)+"\n\n";
                message+=getString(R.string.app_url_description_ios)+"  "+getString(R.string.app_url_ios)+"\n\n";
                presenter.share(message);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the write-storage request from download(): when granted, the download that
            // was blocked starts, provided a sura is still selected.
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (presenter.getCurrentPlayingSura() != null) {
                        presenter.downloadSuraAudio();
                        updateDownloadUiStateAsPermissionGranted();
                    }
                }else{
                    String message = getString(R.string.message_permission_denied);
                    showMessage(message);
                }
                break;
            }
            // Code 3 results are handed to the DownloadedFragment, if one is attached, and a grant
            // also refreshes the download button.
            case 3:{
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    informDownloadedViewAsPermissionGranted(true);
                    updateDownloadUiStateAsPermissionGranted();
                }else{
                    informDownloadedViewAsPermissionGranted(false);
                }
                break;
            }
            default:
                // Any other request code is treated as denied and shows the same message.
                showMessage(R.string.message_permission_denied);
                break;
        }
    }

    //////// SeekBar.OnSeekBarChangeListener /////////
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Converts the slider percentage to milliseconds, e.g. 25 on a 200000 ms track gives
        // 200000 * 25 / 100 = 50000. Seeking happens only on release, so dragging does not seek.
        int value = seekBar.getProgress();
        value = duration * value / 100;
        presenter.seekTo(value);
        progress = value;
    }

    /////// SlidingUpPanelLayout.PanelSlideListener ///////
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // Fades the segment bar as the panel rises, e.g. offset 0.25 gives alpha 0.75; the end
        // points 0 and 1 are left to the collapsed and expanded callbacks.
        if (slideOffset > 0 && slideOffset < 1)
            if (isSegmentControlAdded)
                segmentGroupContainer.setAlpha(1 - slideOffset);
    }

    @Override
    public void onPanelCollapsed(View panel) {
        isSlidingPlayerExpanded = false;
        // Fades the mini header in only if a previous expand left it fully transparent; a header
        // already visible is not flashed.
        if (collapsedPlayerHeader.getAlpha() == 0)
            fadeIn(collapsedPlayerHeader);
        collapsedPlayerHeader.setVisibility(View.VISIBLE);
        fadeOut(expandedPlayerHeader);
        expandedPlayerHeader.setVisibility(View.INVISIBLE);
        toggleMiniPlayerPlaceholder(true);
        // The segment bar is brought back only while it is added; on the about screen it stays
        // hidden.
        if (isSegmentControlAdded) {
            if (segmentGroupContainer.getAlpha() == 0)
                fadeIn(segmentGroupContainer);
            segmentGroupContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPanelExpanded(View panel) {
        isSlidingPlayerExpanded = true;
        fadeIn(expandedPlayerHeader);
        expandedPlayerHeader.setVisibility(View.VISIBLE);
        fadeOut(collapsedPlayerHeader);
        collapsedPlayerHeader.setVisibility(View.INVISIBLE);
        toggleMiniPlayerPlaceholder(true);
        // The segment bar is hidden outright while the full player covers the screen.
        segmentGroupContainer.setVisibility(View.GONE);
    }

    @Override
    public void onPanelAnchored(View panel) {
        toggleMiniPlayerPlaceholder(true);
    }

    @Override
    public void onPanelHidden(View panel) {
        toggleMiniPlayerPlaceholder(false);
    }

    /**
     * True shows the placeholder and false removes it from layout, so the content no longer leaves
     * space for a hidden panel.
     */
    private void toggleMiniPlayerPlaceholder(boolean toggle) {
        miniPlayerPlaceholder.setVisibility(toggle ? View.VISIBLE : View.GONE);
    }

    /**
     * Both fades animate alpha over 300 ms and don't touch visibility, so callers set visibility
     * themselves.
     */
    private void fadeIn(View v) {
        ObjectAnimator fadeAltAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 0f, 1f);
        fadeAltAnim.setDuration(300);
        fadeAltAnim.start();
    }

    private void fadeOut(View v) {
        ObjectAnimator fadeAltAnim = ObjectAnimator.ofFloat(v, View.ALPHA, 1f, 0f);
        fadeAltAnim.setDuration(300);
        fadeAltAnim.start();
    }

    private void slideUp(View v) {
        // Returns the view to its layout position; slideDown moves it 250 pixels lower.
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(v, "translationY", 0);
        slideAnim.setDuration(300);
        slideAnim.setInterpolator(new FastOutSlowInInterpolator());
        slideAnim.start();
    }

    private void slideDown(View v) {
        ObjectAnimator slideAnim = ObjectAnimator.ofFloat(v, "translationY", 250);
        slideAnim.setDuration(300);
        slideAnim.setInterpolator(new LinearOutSlowInInterpolator());
        slideAnim.start();
    }

    private void download() {

        Sura currentSelectedSura = presenter.getCurrentPlayingSura();

        // No network shows an error toast; a missing current sura silently does nothing.
        if (InternetChecker.isConnectingToInternet(QuranHakimActivityBase.this)) {
            if (currentSelectedSura != null) {
                // From Android M on, write storage is a runtime permission and must be granted
                // before the presenter can save the file.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(QuranHakimActivityBase.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasWriteExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(QuranHakimActivityBase.this);
                        builder.setMessage(getString(R.string.message_permission_write_why));
                        builder.setCancelable(true);
                        builder.setPositiveButton(getString(R.string.dialog_action_ok),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        // The request goes in the dismiss listener, so it follows both the OK
                        // button and a back-press cancel of the explanation; the result arrives in
                        // onRequestPermissionsResult with code 2.
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ActivityCompat.requestPermissions(QuranHakimActivityBase.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        });

                        alert.show();
                    } else {
                        presenter.downloadSuraAudio();
                    }
                }else{
                    presenter.downloadSuraAudio();
                }
            }
        } else {
            showMessage(R.string.error_checkInternet);
        }
    }

    private void updateDownloadUiState() {
        // Checks read access where the app needs runtime permissions; without it the not-granted
        // branch does nothing and the download button keeps its last state.
        if(Utilities.doesAppNeedPermission()) {
            if (Utilities.isPermissionGranted(this, Manifest.permission.READ_EXTERNAL_STORAGE))
                updateDownloadUiStateAsPermissionGranted();
            else {
                updateDownloadUiStateAsPermissionNotGranted();
            }
        }else {
            updateDownloadUiStateAsPermissionGranted();
        }
    }

    private void updateDownloadUiStateAsPermissionNotGranted() {

    }

    private void updateDownloadUiStateAsPermissionGranted() {
        // Does nothing when there is no current sura or it has no audio URL.
        Sura sura = presenter.getCurrentPlayingSura();

        if (sura != null) {
            String url = sura.getAudioUrl();
            if (url != null) {
                boolean isSuraDownloaded = presenter.isSuraDownloaded();
                // A sura counted as downloaded but still being fetched shows the spinner, so a
                // partly written file is not shown as complete.
                if (isSuraDownloaded) {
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
    }

    private void updateProgressBar() {
        // Starts the loop after 100 ms; each later run schedules itself one second on.
        timeHandler.postDelayed(updateTimeTask, 100);
    }

    private Runnable updateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Reads the position from the static player of the service; with no player the
            // position falls back to 0.
            if (AudioPlayerService.audioPlayer != null) {
                progress = AudioPlayerService.audioPlayer.getCurrentPosition();
            } else
                progress = 0;
            if (duration != 0) {
                // Percentage for the 0..100 slider, e.g. 30000 ms of a 120000 ms track gives 30000
                // * 100 / 120000 = 25.
                updateProgress(progress, (progress * 100) / duration);
                // The task reschedules itself every second while a duration is known. Only
                // removeCallbacks in the pause, stop, reset and destroy paths ends the loop; with
                // duration 0 it runs once and stops.
                timeHandler.postDelayed(this, 1000);
            }
        }
    };

    private void preparePlayerTimer() {
        // Fills duration and position from a running player; without one both are zeroed and the
        // labels show placeholders, which also keeps the timer loop from rescheduling.
        if (AudioPlayerService.audioPlayer != null) {
            duration = AudioPlayerService.audioPlayer.getDuration();
            progress = AudioPlayerService.audioPlayer.getCurrentPosition();
            audioDurationView.setText(Time.getTimeFormat(duration));
            audioPositionView.setText(Time.getTimeFormat(progress));
        } else {
            duration = 0;
            progress = 0;
            audioDurationView.setText("-:--");
            audioPositionView.setText("-:--");
        }
    }

    private void initializeViews() {


        ((TextView) findViewById(R.id.toolbar_title)).setText(getString(R.string.main_toolbar_title));

        // The drawer button shares the activity's onClick, which opens the drawer on the start
        // side.
        ImageButton drawerButton = (ImageButton) findViewById(R.id.button_drawer);
        drawerButton.setOnClickListener(this);

        segmentGroupContainer = (FrameLayout) findViewById(R.id.segment_group_container);

        segmentedGroup = (SegmentedGroup) findViewById(R.id.segment_group);
        // White and the text colour tint the segmented control's selected and unselected looks.
        segmentedGroup.setTintColor(ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.texts));
        segmentedGroup.setOnCheckedChangeListener(this);

        layoutLoaderMini = (LinearLayout) findViewById(R.id.layoutLoaderMini);
        // Both loaders start hidden and are only shown by the preparing event.
        layoutLoaderMini.setVisibility(View.GONE);

        layoutLoader = (LinearLayout) findViewById(R.id.layoutLoader);
        layoutLoader.setVisibility(View.GONE);

    }

    private void initializeDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initSlidingUpPanel() {
        slidingPlyerLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        // Hidden before the slide listener is set, so this first hide does not yet toggle the
        // placeholder through onPanelHidden.
        hidePlayer();

        collapsedPlayerHeader = (RelativeLayout) findViewById(R.id.collapsed_player_header);
        expandedPlayerHeader = (RelativeLayout) findViewById(R.id.expanded_player_header);
        ImageView minimizePlayer = (ImageView) findViewById(R.id.minimize_player);
        miniPlayerPlaceholder = findViewById(R.id.mini_player_placeholder);

        slidingPlyerLayout.setPanelSlideListener(this);

        collapsedPlayerHeader.setOnClickListener(this);
        minimizePlayer.setOnClickListener(this);


        // The player views must exist before the seek listener is attached below and before any
        // player event arrives.
        initialiseSlidePlayerInnerViews();

        audioProgressControl = (SeekBar) findViewById(R.id.audioProgressControl);
        audioProgressControl.setProgress(0);
        // Attached here; waitingServer later detaches and reattaches it around player preparation.
        audioProgressControl.setOnSeekBarChangeListener(this);
    }

    private void initialiseSlidePlayerInnerViews() {
        // Initialise headers
        suraName = (TextView) findViewById(R.id.suraName);
        reciterName = (TextView) findViewById(R.id.reciter_tv);

        suraNameMiniPlayer = (TextView) findViewById(R.id.mini_player_sura_tv);
        reciterMiniPlayer = (TextView) findViewById(R.id.mini_player_reciter_tv);

        btnPlay = (PlayPauseButton) findViewById(R.id.btnPlay);
        btnPlayMiniPlayer = (PlayPauseButton) findViewById(R.id.btnPlayMiniPlayer);

        sProgressBar = (SeekBar) findViewById(R.id.audioProgressControl);
        audioPositionView = (TextView) findViewById(R.id.video_position);
        audioDurationView = (TextView) findViewById(R.id.video_duration);
        downloadSoundBtn = (ImageView) findViewById(R.id.downloadSound);
        indicatorDownload = (ProgressBar) findViewById(R.id.indicatorDownload);
        btnNext = (ImageView) findViewById(R.id.btnNext);
        btnPrevious = (ImageView) findViewById(R.id.btnPrev);
        btnShare = (ImageView) findViewById(R.id.shareSound);

        sProgressBar.setProgress(0);
        // Max 100 makes the slider a percentage scale; the timer and the seek handler both rely on
        // it.
        sProgressBar.setMax(100);

        // These are the same controls that waitingServer turns off and back on while a sura is
        // loading.
        btnPlay.setOnClickListener(this);
        btnPlayMiniPlayer.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        downloadSoundBtn.setOnClickListener(this);
        indicatorDownload.setOnClickListener(this);

    }

    /**
     * Requires a current sura, since its name and reciter are read without a null check; the same
     * text goes to both the full and the mini header.
     */
    public void updateSlidingPlayerViewInnerContent() {

        Sura currentSelectedSura = presenter.getCurrentPlayingSura();

        // Schedules the timer loop; with no known duration the first run updates nothing and
        // stops.
        updateProgressBar();

        suraName.setText(currentSelectedSura.getName());
        suraNameMiniPlayer.setText(currentSelectedSura.getName());
        reciterName.setText(currentSelectedSura.getReciter());
        reciterMiniPlayer.setText(currentSelectedSura.getReciter());



        updateDownloadUiState();
    }

    public void updateControlsViewAsPlaying() {
        // Both the icons and the isPlaying flags are set, so the onClick toggle and the event
        // guards see the new state.
        btnPlay.setImageResource(R.drawable.ic_pause);
        btnPlayMiniPlayer.setImageResource(R.drawable.mini_player_pause);
        btnPlay.setPlaying(true);
        btnPlayMiniPlayer.setPlaying(true);
    }

    public void updateControlsViewAsPaused() {
        btnPlay.setImageResource(R.drawable.ic_play);
        btnPlayMiniPlayer.setImageResource(R.drawable.mini_player_play);
        btnPlay.setPlaying(false);
        btnPlayMiniPlayer.setPlaying(false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The video button maps to mode 0 and the audio button to mode 1, matching the check in
        // onResume.
        switch (checkedId) {
            case R.id.button_video_mode:
                presenter.setCurrentMode(0);
                break;
            case R.id.button_audio_mode:
                presenter.setCurrentMode(1);
                break;
        }


        // The presenter is told which fragment is showing so it can reload that fragment for the
        // new mode; on the about screen nothing is refreshed.
        if (findFragmentById(R.id.fragmentHolder).getTag().matches("SuraListFragment")) {
            presenter.handleSegmentControlClickForSuraListFragment();
        }else if(findFragmentById(R.id.fragmentHolder).getTag().matches(DownloadedFragment.TAG))
            presenter.handleSegmentControlClickForDownloadedFragment();
    }

    private void addSuraListFragment() {
        // If there is no fragment at the moment OR
        // if there is another fragment other than SuraListFragment
        if (findFragmentById(R.id.fragmentHolder) == null || !findFragmentById(R.id.fragmentHolder).getTag().matches("SuraListFragment")) {
            this.getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.fade_in,R.anim.fade_out)
                    .replace(R.id.fragmentHolder, SuraListFragment.newInstance(),"SuraListFragment")
                    .commit();
        }
    }

    private void informDownloadedViewAsPermissionGranted(boolean permissionGranted) {
        // Looked up by tag, so the fragment is informed even when another fragment occupies the
        // holder; if it was never added, nothing happens.
        DownloadedFragment downloadedFragment = (DownloadedFragment) getSupportFragmentManager().findFragmentByTag(DownloadedFragment.TAG);
        if (downloadedFragment != null)
            downloadedFragment.permissionGranted(permissionGranted);
    }

    @Override
    public void onAudioSuraClick(int suraNum,int position) {
        // The player is expanded before playback starts, so the preparing event finds the full
        // player already open; sura number 1 maps to playlist index 0.
        if (!isSlidingPlayerExpanded) expandedPlayer();
        // The playlist is the whole saved list, so the row position of a filtered list can't index it.
        presenter.playSura(suraNum - 1);
    }

    @Override
    public void onOpeningVideoPlayer() {
        // Audio is stopped and the panel hidden so the mini player does not stay over the video
        // player.
        presenter.stopAudioPlayer();
        hidePlayer();
    }

}
