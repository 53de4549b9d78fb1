package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaButtonReceiver;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.garvalix.quran_hakim.R;
import com.garvalix.quran_hakim.model.local.LocalRepository;
import com.garvalix.quran_hakim.model.local.entity.Sura;
import com.garvalix.quran_hakim.view.main.QuranHakimActivity;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerOnPreparingEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerPauseEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerPreparedEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.PlayerStopEvent;
import com.garvalix.quran_hakim.view.player.audioPlayer.events.UpdateUiAsPlayingEvent;
import com.garvalix.quran_hakim.view.util.DIConfiguration;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

/**
 * Foreground service that owns the single MediaPlayer. It drives it from start intents, media
 * session callbacks and audio focus changes, and reports each state change to views through
 * EventBus.
 */
public class AudioPlayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, AudioFocusable {

    public static final String TAG = AudioPlayerService.class.getSimpleName();

    /**
     * Actions matched in onStartCommand. The two OPEN_PLAYER actions are only set on the
     * notification's activity intents and are not handled here.
     */
    public static final String NOTIFY_PREVIOUS = "music.player.previous";
    public static final String NOTIFY_CLOSE = "music.player.close";
    public static final String NOTIFY_NEXT = "music.player.next";
    public static final String NOTIFY_PAUSE = "music.player.Paused";
    public static final String NOTIFY_RESUME = "music.player.Resume";
    public static final String NOTIFY_PLAY = "music.player.Playing";
    public static final String NOTIFY_SEEK = "music.player.SEEK";
    public static final String NOTIFY_OPEN_PLAYER_PAUSED_STATE = "music.player.OPEN_PLAYER.PAUSED";
    public static final String NOTIFY_OPEN_PLAYER_PLAYING_STATE = "music.player.OPEN_PLAYER.PLAYING";

    /**
     * Each notification action uses its own request code with FLAG_UPDATE_CURRENT, so every
     * getService PendingIntent stays a separate entry.
     */
    private static final int REQUEST_CODE_PREVIOUS = 1;
    private static final int REQUEST_CODE_PAUSE = 2;
    private static final int REQUEST_CODE_SKIP = 3;
    private static final int REQUEST_CODE_STOP = 4;
    private static final int REQUEST_CODE_RESUME = 5;

    /**
     * One id is shared by startForeground and both notify calls, so the playing and paused
     * notifications replace each other in the same slot.
     */
    final int NOTIFICATION_ID = 4;


    /**
     * Static, so it is not tied to one service instance. Null means no player exists;
     * relaxResources sets it back to null after release.
     */
    public static MediaPlayer audioPlayer = null;
    /**
     * Set only by an explicit pause from an intent, the media session or unplugged headphones.
     * While true, configAndStartMediaPlayer never starts playback, so regaining focus does not
     * undo a user pause.
     */
    private boolean isPausedByUser = false;

    private BroadcastReceiver noisyAudioStreamReceiver;
    private WifiManager.WifiLock mWifiLock;
    private boolean mIsSetupAsForeground = false;
    private NotificationCompat.Builder mNotificationBuilder;
    private NotificationCompat.Builder mPausedNotificationBuilder;
    private NotificationManager mNotificationManager;
    private MediaSessionCompat mMediaSession;
    private int mNotificationColor;
    private Bitmap mNotificationIcon;

    private enum AudioFocus {NoFocusNoDuck, NoFocusCanDuck, Focused}

    private AudioFocusHelper mAudioFocusHelper = null;
    /**
     * Until requestFocus succeeds, configAndStartMediaPlayer pauses instead of starting.
     */
    private AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
    private AudioRequest mAudioRequest = null;
    private LocalRepository localRepository;

    /**
     * Called when the media file is ready for playback.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Obtain the audio focus
        tryToGetAudioFocus();

        // Actually start the playback
        configAndStartMediaPlayer();

        // get track duration
        trackDuration = mp.getDuration();

        // notify views with the playing state
        EventBus.getDefault().post(new PlayerPreparedEvent(mapAudioRequestIntoTrack() , trackDuration));

    }

    /**
     * Creates the wifi lock, focus helper, noisy receiver and media session once per service
     * instance. onDestroy unregisters the receiver and releases the session.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Supplies the next, previous and on-completion requests; a null result means there is
        // nothing to play.
        audioPlayerManager = DIConfiguration.getInstance().provideAudioPlayerManager();
        localRepository = DIConfiguration.getInstance().provideLocalDataRepo();

        // Get a reference to application context
        Context applicationContext = getApplicationContext();

        // create the Wifi lock (this does not acquire the lock, this just
        // creates it) -> use to keep wifi alive if needed
        mWifiLock = ((WifiManager) applicationContext
                .getSystemService(Context.WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "mp3Quran");

        // Notification manager
        mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

        // Set and initialize the AudioFocusHelper
        mAudioFocusHelper = new AudioFocusHelper(applicationContext, this);

        // register a broadcast receiver to handle when an audio device like headset is disconnected
        noisyAudioStreamReceiver = new NoisyAudioStreamReceiver();
        // Must stay paired with the unregisterReceiver in onDestroy.
        registerReceiver(noisyAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        ComponentName mMediaButtonReceiverComponentName = new ComponentName(this, MediaButtonReceiver.class);

        mMediaSession = new MediaSessionCompat(applicationContext, "QuranMediaSession",
                mMediaButtonReceiverComponentName, null);

        // Routes media buttons and transport controls to MediaSessionCallback.
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        mMediaSession.setCallback(new MediaSessionCallback());

        // get the notification icon background color
        mNotificationColor = ContextCompat.getColor(this, R.color.md_blue_grey_900);

    }


    /**
     * called when startService() is called or when a notification action is tapped
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any action not matched below, such as a media button intent, falls through to the media
        // session in the last branch.
        String action = intent.getAction();
        if (NOTIFY_PLAY.equals(action)) {
            // A PLAY for the surah the user or a focus loss paused resumes at the current position
            // instead of preparing it again. Surahs are compared by URL.
            if ((isPausedByUser || (audioPlayer != null && mAudioFocus != AudioFocus.Focused)) && isSameSurahChoosen(intent)) {
                processResumeRequest();
            } else {
                // otherwise take the requested surah and prepare it
                updateAudioRequest(intent);
                processPlayRequest();
            }

        } else if (NOTIFY_RESUME.equals(action)) {
            processResumeRequest();

        } else if (NOTIFY_PAUSE.equals(action)) {
            // Set before pausing so that a later audio focus gain does not restart playback.
            isPausedByUser = true;
            processPauseRequest();

        } else if (NOTIFY_NEXT.equals(action)) {
            processSkipRequest();

        } else if (NOTIFY_CLOSE.equals(action)) {
            processStopRequest();

        } else if (NOTIFY_PREVIOUS.equals(action)) {
            processRewindRequest();

        } else if (NOTIFY_SEEK.equals(action)) {
            // "seekTo" is a position in milliseconds, as MediaPlayer.seekTo expects. It is ignored
            // unless the track is playing.
            processSeekRequest(intent.getExtras().getInt("seekTo"));
        } else {
            MediaButtonReceiver.handleIntent(mMediaSession, intent);
        }

        // When the system kills the service, it will not be recreated with the received intent.
        return START_NOT_STICKY;
    }

    /**
     * Not bindable; clients control the service only through start intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(noisyAudioStreamReceiver);

        // Service is being killed, so make sure we release our resources
        relaxResources(true, true);
        // Focus is given up after the player is released.
        giveUpAudioFocus();

        // stop receiving media session events
        mMediaSession.release();

        super.onDestroy();
    }

    /**
     * if there is no audioPlayer it will create a new one or reset audioPlayer
     */
    private void createMediaPlayerIfNeeded() {
        // The first call creates the player and activates the session. Later calls reset the
        // existing player to idle so setDataSource can be called again.
        if (audioPlayer == null) {
            audioPlayer = new MediaPlayer();


            // Keep the CPU awake while playing
            audioPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // add listeners
            audioPlayer.setOnPreparedListener(this);
            audioPlayer.setOnCompletionListener(this);
            audioPlayer.setOnErrorListener(this);

            // Session activity follows the player's lifetime; relaxResources deactivates it when
            // the player is released.
            mMediaSession.setActive(true);
        } else {
            audioPlayer.reset();
        }
    }

    /**
     * validate intent for audio request and surah id
     *
     * @param intent
     * @return true in case of requested surah is similar to current surah
     */
    private boolean isSameSurahChoosen(Intent intent) {
        // Stays false when the intent has no "audioRequest" extra.
        boolean sameSurah = false;
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("audioRequest")) {

            AudioRequest newAudioRequest = (AudioRequest) intent.getExtras().getParcelable("audioRequest");
            sameSurah = newAudioRequest.getUrl().equals(mAudioRequest.getUrl());
        }
        return sameSurah;
    }

    /**
     * validate intent for audio request and take it as the current one
     */
    private void updateAudioRequest(Intent intent) {
        // Without the extra, the previous request is kept, and processPlayRequest plays it again.
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("audioRequest")) {
            mAudioRequest = (AudioRequest) intent.getExtras().getParcelable("audioRequest");
        }
    }

    /**
     * handle resume action after pause status by system os call or by user
     */
    private void processResumeRequest() {
        // Focus must be requested first, because configAndStartMediaPlayer pauses when it has no
        // focus.
        tryToGetAudioFocus();

        // Cleared before configAndStartMediaPlayer, which refuses to start while the flag is set.
        isPausedByUser = false;

        configAndStartMediaPlayer();

        // Without focus configAndStartMediaPlayer has paused and shown the paused state instead.
        if (mAudioFocus != AudioFocus.NoFocusNoDuck) {
            updateNotification();

            // notify views with the playing state
            EventBus.getDefault().post(new PlayerPreparedEvent(mapAudioRequestIntoTrack() , trackDuration));
        }
    }

    /**
     * handle play request action
     */
    private void processPlayRequest() {
        // If no request was ever set, nothing happens and no event is posted.
        if (mAudioRequest != null) {
            isPausedByUser = false;
            if (!playAudio()) return;

            updateNotification();

            // notify views with the preparing state
            EventBus.getDefault().post(new PlayerOnPreparingEvent(mapAudioRequestIntoTrack()));
        }

    }

    /**
     * handle pause request action and relax wifi lock and any other needed resources
     */
    private void processPauseRequest() {
        // Only a player that is currently playing is paused. While preparing or already paused, no
        // event is posted.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.pause();
            // Keeps the player and the foreground state; only the wifi lock is released.
            relaxResources(false, false);

            pauseNotification();

            // notify views with the pause state
            EventBus.getDefault().post(new PlayerPauseEvent());
        }
    }

    /**
     * handle skip action and preparing the next track
     */
    private void processSkipRequest() {
        // At the end of the list the manager returns null, and the current track continues
        // untouched.
        AudioRequest audioRequest = audioPlayerManager.getNextAudioRequest(getApplicationContext());
        if (audioRequest != null) {
            mAudioRequest = audioRequest;
            isPausedByUser = false;
            if (!playAudio()) return;
            updateNotification();

            // notify views with the preparing state
            EventBus.getDefault().post(new PlayerOnPreparingEvent(mapAudioRequestIntoTrack()));
        }
    }

    /**
     * handle rewind action and preparing the previous track
     */
    private void processRewindRequest() {
        AudioRequest audioRequest = audioPlayerManager.getPreviousAudioRequest(getApplicationContext());
        if (audioRequest != null) {
            mAudioRequest = audioRequest;
            isPausedByUser = false;
            if (!playAudio()) return;

            // notify views with the preparing state
            EventBus.getDefault().post(new PlayerOnPreparingEvent(mapAudioRequestIntoTrack()));

            updateNotification();
        }
    }

    /**
     * handle seek request while playing the track
     */
    private void processSeekRequest(int position) {
        // Ignored while paused or preparing.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            audioPlayer.seekTo(position);
        }
    }

    private void processOnCompleteRequest() {
        // A null result ends playback and stops the whole service.
        AudioRequest audioRequest = audioPlayerManager.onCompleteRequest(getApplicationContext());
        if (audioRequest != null) {
            mAudioRequest = audioRequest;
            if (!playAudio()) return;

            // notify views with the preparing state
            EventBus.getDefault().post(new PlayerOnPreparingEvent(mapAudioRequestIntoTrack()));

            updateNotification();
        } else {
            processStopRequest();
        }
    }

    /**
     * handle stop request from any point of the media player and relax any needed resources
     */
    private void processStopRequest() {
        // Resources are released before stopSelf, and views are told last.
        relaxResources(true, true);
        giveUpAudioFocus();
        stopSelf();

        // notify views with the stopping state
        EventBus.getDefault().post(new PlayerStopEvent());
    }

    /**
     * prepare the current audio request for playback, or stop the service if there is none
     *
     * @return false when the service was stopped instead, so the caller posts no preparing state
     */
    private boolean playAudio() {
        // An IOException from setDataSource stops the service as a missing track does.
        try {
            // URL that points to the audio to be played
            String urlString = mAudioRequest == null ? null : mAudioRequest.getUrl();

            if (mAudioRequest != null && urlString != null) {
                createMediaPlayerIfNeeded();
                // Must be set before setDataSource and prepare.
                audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    // setDataSource throws IllegalStateException outside the idle state. The
                    // player is reset and the call retried once.
                    audioPlayer.setDataSource(urlString);
                } catch (IllegalStateException ex) {
                    audioPlayer.reset();
                    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    audioPlayer.setDataSource(urlString);
                }

                // Foreground setup runs once until relaxResources clears the flag with
                // stopForegroundService set.
                if (!mIsSetupAsForeground) {
                    setUpAsForeground();
                }
                // prepare in the background; onPrepared is called when it's ready to play
                audioPlayer.prepareAsync();
                // acquire wifi lock, once however many tracks are prepared: it is released once
                if (!mWifiLock.isHeld()) mWifiLock.acquire();
                return true;
            } else {
                // If we don't have a track, relax resources and stop service
                processStopRequest();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            processStopRequest();
        }
        return false;
    }

    /**
     * Builds the playing and paused notification builders once and starts the service in the
     * foreground with the playing one. It requires a non-null mAudioRequest.
     */
    private void setUpAsForeground() {
        mIsSetupAsForeground = true;

        // Get a reference to application context
        Context applicationContext = getApplicationContext();

        // create a content intent send user to player activity
        Intent playerActivityIntent = new Intent(applicationContext, QuranHakimActivity.class);
        playerActivityIntent.setAction(NOTIFY_OPEN_PLAYER_PLAYING_STATE);
        // Both activity intents use request code 0. Their different actions keep them separate
        // PendingIntents.
        PendingIntent playingStateContentIntent = PendingIntent.getActivity(applicationContext, 0, playerActivityIntent, 0);

        // create a content intent send user to player activity
        Intent playerActivityPausedStateIntent = new Intent(applicationContext, QuranHakimActivity.class);
        playerActivityPausedStateIntent.setAction(NOTIFY_OPEN_PLAYER_PAUSED_STATE);
        PendingIntent pausedStateContentIntent = PendingIntent.getActivity(applicationContext, 0, playerActivityPausedStateIntent, 0);

        // create notification actions
        PendingIntent prePendingIntent = PendingIntent.getService(applicationContext, REQUEST_CODE_PREVIOUS,
                PlayerUtility.getAudioIntent(this, NOTIFY_PREVIOUS), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent skipPendingIntent = PendingIntent.getService(applicationContext, REQUEST_CODE_SKIP,
                PlayerUtility.getAudioIntent(this, NOTIFY_NEXT), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pausePendingIntent = PendingIntent.getService(applicationContext, REQUEST_CODE_PAUSE,
                PlayerUtility.getAudioIntent(this, NOTIFY_PAUSE), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent resumePendingIntent = PendingIntent.getService(applicationContext, REQUEST_CODE_RESUME,
                PlayerUtility.getAudioIntent(this, NOTIFY_RESUME), PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent stopPendingIntent = PendingIntent.getService(applicationContext, REQUEST_CODE_STOP,
                PlayerUtility.getAudioIntent(this, NOTIFY_CLOSE), PendingIntent.FLAG_UPDATE_CURRENT);

        // create thumbnail image of 2X
        if (mNotificationIcon == null) {
            try {
                // If decoding runs out of memory, mNotificationIcon stays null and is retried on
                // the next foreground setup.
                Resources res = applicationContext.getResources();
                Bitmap src = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);
                int width = src.getWidth();
                int height = src.getHeight();
                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(applicationContext, R.color.md_blue_grey_900));

                // The canvas is twice the icon's size, with the icon drawn at half its size as
                // offset, so it sits centred. Example: a 48x48 icon gives a 96x96 bitmap with the
                // icon at (24,24).
                Bitmap b = Bitmap.createBitmap(width * 2, height * 2, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(b);
                colorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                colorDrawable.draw(canvas);
                canvas.drawBitmap(src, width / 2, height / 2, null);
                mNotificationIcon = b;
            } catch (OutOfMemoryError error) {
                // go on without a large icon
            }
        }

        // build ticker text
        StringBuilder tickerTextBuilder = new StringBuilder();
        tickerTextBuilder.append(mAudioRequest.getTitle())
                .append(" - ")
                .append(mAudioRequest.getSubTitle());

        // get the notification title
        String notificationTitle = mAudioRequest.getTitle();
        // create the main notification builder
        if (mNotificationBuilder == null) {
            // Built only once. Later, only the title, text and ticker change; the intents and
            // actions stay fixed.
            mNotificationBuilder = new android.support.v7.app.NotificationCompat.Builder(
                    getApplicationContext());

            // Compact view indexes 0, 1, 2 are previous, pause and next, in the order the actions
            // are added.
            mNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(mNotificationColor)
                    .setOngoing(true)
                    .setContentTitle(notificationTitle)
                    .setContentText(mAudioRequest.getSubTitle())
                    .setContentIntent(playingStateContentIntent)
                    .setTicker(tickerTextBuilder)
                    .setVisibility(android.support.v7.app.NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_noti_previous, getString(R.string.previous), prePendingIntent)
                    .addAction(R.drawable.ic_noti_pause, getString(R.string.pause), pausePendingIntent)
                    .addAction(R.drawable.ic_noti_next, getString(R.string.next), skipPendingIntent)
                    .setShowWhen(false)
                    .setWhen(0)
                    .setLargeIcon(mNotificationIcon)
                    .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1, 2)
                            .setMediaSession(mMediaSession.getSessionToken()));
        }

        // create paused notification builder
        if (mPausedNotificationBuilder == null) {
            mPausedNotificationBuilder = new android.support.v7.app.NotificationCompat.Builder(
                    getApplicationContext());

            // Compact view indexes 0, 1 are play and stop.
            mPausedNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setColor(mNotificationColor)
                    .setOngoing(true)
                    .setContentTitle(notificationTitle)
                    .setContentText(mAudioRequest.getSubTitle())
                    .setContentIntent(pausedStateContentIntent)
                    .setVisibility(android.support.v7.app.NotificationCompat.VISIBILITY_PUBLIC)
                    .addAction(R.drawable.ic_noti_play, getString(R.string.play), resumePendingIntent)
                    .addAction(R.drawable.ic_noti_stop, getString(R.string.stop), stopPendingIntent)
                    .setShowWhen(false)
                    .setWhen(0)
                    .setLargeIcon(mNotificationIcon)
                    .setStyle(new android.support.v7.app.NotificationCompat.MediaStyle()
                            .setShowActionsInCompactView(0, 1)
                            .setMediaSession(mMediaSession.getSessionToken()));
        }

        // start foreground service
        startForeground(NOTIFICATION_ID, mNotificationBuilder.build());
    }

    private AudioPlayerManager audioPlayerManager;

    /**
     * Milliseconds from getDuration. It stays 0 until the first track is prepared and is reused on
     * resume.
     */
    private int trackDuration = 0;

    // Update notification data (texts)
    void updateNotification() {
        // build ticker text
        StringBuilder tickerTextBuilder = new StringBuilder();
        // Relies on setUpAsForeground having built mNotificationBuilder and on a current
        // mAudioRequest.
        tickerTextBuilder.append(mAudioRequest.getTitle())
                .append(" - ")
                .append(mAudioRequest.getSubTitle());

        // get the notification title
        String notificationTitle = mAudioRequest.getTitle();

        mNotificationBuilder.setTicker(tickerTextBuilder);
        mNotificationBuilder.setContentTitle(notificationTitle);
        mNotificationBuilder.setContentText(mAudioRequest.getSubTitle());

        // The same id replaces whatever notification, paused or playing, is shown.
        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
        updatePlaybackState(PlaybackStateCompat.STATE_PLAYING);
    }

    /**
     * Shows the paused layout in the shared notification slot. It relies on
     * mPausedNotificationBuilder having been built.
     */
    void pauseNotification() {

        // get the notification title
        String notificationTitle = mAudioRequest.getTitle();

        mPausedNotificationBuilder.setContentTitle(notificationTitle);
        mPausedNotificationBuilder.setContentText(mAudioRequest.getSubTitle());

        mNotificationManager.notify(NOTIFICATION_ID, mPausedNotificationBuilder.build());
        updatePlaybackState(PlaybackStateCompat.STATE_PAUSED);
    }

    /**
     * The session passes a media key to MediaSessionCallback only for an action listed here, and
     * a play/pause key pauses in the playing state and plays in the paused one.
     */
    private void updatePlaybackState(int state) {
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                        | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
                        | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP)
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        processOnCompleteRequest();
    }

    /**
     * Releases the player and stops the foreground state, but keeps the service running and posts
     * no event.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Invoked when there has been an error during an asynchronous operation
        // Try to relax resources, give up the audio focus
        relaxResources(true, true);

        // Returning true keeps MediaPlayer from calling onCompletion afterwards.
        giveUpAudioFocus();

        // It's to indicate that we were able to handle the error
        return true;
    }

    private Sura mapAudioRequestIntoTrack(){
        // The Sura sent with player events is looked up by the request's suraNum.
        return this.localRepository.getSura(mAudioRequest.getSuraNum());
    }

    /**
     * Called when the audio focus status is changed to focused.
     */
    @Override
    public void onGainedAudioFocus() {
        // set audio focus flag to true
        mAudioFocus = AudioFocus.Focused;

        // Restores the volume of a ducked track, or starts a track that a focus loss paused
        if (audioPlayer != null) {
            configAndStartMediaPlayer();
        }
    }

    /**
     * Called when the audio focus status is changed to lost.
     */
    @Override
    public void onLostAudioFocus(boolean canDuck) {

        // check whether the audio can duck or not
        mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;

        // Start/Restart playback if we are playing: this should duck the playback if we're allowed to,
        // And stop the playback if we're not allowed to duck.
        if (audioPlayer != null && audioPlayer.isPlaying()) {
            // The player is already playing, so this only applies the duck volume or pauses.
            configAndStartMediaPlayer();
        }
    }

    /**
     * - Gives up audio focus.
     * */
    private void giveUpAudioFocus() {
        // Focus state changes only when the helper confirms the abandon.
        if (mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.abandonFocus()) {
            mAudioFocus = AudioFocus.NoFocusNoDuck;
        }
    }

    private void tryToGetAudioFocus() {
        // Focus state changes only when the helper grants the request.
        if (mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null && mAudioFocusHelper.requestFocus()) {
            mAudioFocus = AudioFocus.Focused;
        }
    }

    /**
     * configure Media Player STAT(preparing , Stopped , playing , Paused , ...) based on Audio Focus
     */
    private void configAndStartMediaPlayer() {
        // Requires a non-null audioPlayer.
        if (mAudioFocus == AudioFocus.NoFocusNoDuck) {

            // If we don't have audio focus and can't duck, we have to pause,
            audioPlayer.pause();

            // update notification UI
            pauseNotification();

            // notify views with the pause state
            EventBus.getDefault().post(new PlayerPauseEvent());

        } else { // we have audio focus:
            if (mAudioFocus == AudioFocus.NoFocusCanDuck) {
                // 0.1 gives 10% of full volume on both channels while another app holds focus.
                audioPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME); // we'll be relatively quiet
            } else {
                audioPlayer.setVolume(1.0f, 1.0f); // we can be loud
            }
            // An already playing track only gets its volume changed. A user-paused track is never
            // started here.
            if (!audioPlayer.isPlaying() && !isPausedByUser) {

                // start playing
                audioPlayer.start();

                // update notification texts
                updateNotification();

                // notify views with the playing state
                EventBus.getDefault().post(new UpdateUiAsPlayingEvent());

            }
        }
    }

    public static final float DUCK_VOLUME = 0.1f;

    private class NoisyAudioStreamReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Headphones unplugged: pause, as the user would, so a later focus gain does not
            // restart playback.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                isPausedByUser = true;
                processPauseRequest();
            }
        }
    }

    /**
     * The wifi lock is always released. stopForeground(true) also removes the notification.
     */
    private void relaxResources(boolean releaseMediaPlayer, boolean stopForegroundService) {
        // stop being a foreground service
        if (stopForegroundService) {
            stopForeground(true);
            mIsSetupAsForeground = false;
        }

        // stop and release the Media Player, if it's available
        if (releaseMediaPlayer && audioPlayer != null) {
            // Clearing the field makes createMediaPlayerIfNeeded build a fresh player next time.
            audioPlayer.reset();
            audioPlayer.release();
            audioPlayer = null;

            mMediaSession.setActive(false);
        }

        // we can also release the Wifi lock, if we're holding it
        if (mWifiLock.isHeld()) mWifiLock.release();
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlay() {
            // Play from the session only resumes a user pause; otherwise it is ignored.
            if (isPausedByUser) {
                processResumeRequest();
            }
        }

        @Override
        public void onSkipToNext() {
            processSkipRequest();
        }

        @Override
        public void onSkipToPrevious() {
            processRewindRequest();
        }

        @Override
        public void onPause() {
            // Set before pausing, as in the NOTIFY_PAUSE branch.
            isPausedByUser = true;
            processPauseRequest();
        }

        @Override
        public void onStop() {
            processStopRequest();
        }
    }
}
