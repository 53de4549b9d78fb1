/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.R;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Shows a player's video, with a controller bar (previous, position, duration, next) and an
 * overlay of fullscreen options (exit, change quality, share) that broadcast their actions.
 */
public class SimpleExoPlayerView extends FrameLayout {

    public interface ExternalCallback {
        void onDoubleTouch();
    }

    private static final int CONTROLLER_TIMEOUT_MS = 5000;

    private final SurfaceView surfaceView;
    private final View controller;
    private final TextView positionView;
    private final TextView durationView;
    private SimpleExoPlayer player;
    private GestureDetector gestureDetector;
    private boolean useController = true;

    private final Runnable updateProgress = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                positionView.setText(formatTime(player.getCurrentPosition()));
                durationView.setText(formatTime(player.getDuration()));
            }
            postDelayed(this, 1000);
        }
    };

    private final Runnable hideController = new Runnable() {
        @Override
        public void run() {
            controller.setVisibility(GONE);
        }
    };

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
        surfaceView = (SurfaceView) findViewById(R.id.exo_surface);
        controller = findViewById(R.id.exo_controller);
        positionView = (TextView) findViewById(R.id.exo_position);
        durationView = (TextView) findViewById(R.id.exo_duration);
        broadcastOnClick(R.id.exo_custom_fullscreen_exit, "\ncom.quran.quran_hakim.FULLSCREEN_EXIT_ACTION");
        broadcastOnClick(R.id.exo_custom_fullscreen_share, "\ncom.quran.quran_hakim.FULLSCREEN_SHARE_ACTION");
        broadcastOnClick(R.id.exo_custom_fullscreen_change_quality, "\ncom.quran.quran_hakim.FULLSCREEN_CHANGE_QUALITY_ACTION");
        // The surface comes and goes with the window; the player may only draw on a live one.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurfaceHolder(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    player.setVideoSurfaceHolder(null);
                }
            }
        });
    }

    /**
     * A single tap then shows the controller and a double tap calls the callback.
     */
    public void init(final ExternalCallback callback) {
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                showController();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                callback.onDoubleTouch();
                return true;
            }
        });
    }

    /**
     * Unlike the library's view, which accepts null to detach a player and takes its surface away
     * from the player set before, this stub needs a non-null player and never clears the surface
     * of a previous player.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        player.setVideoSurfaceHolder(surfaceView.getHolder());
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController) {
            controller.setVisibility(GONE);
        }
    }

    /** Shows the controller bar, if in use, for a few seconds. */
    public void showController() {
        if (useController) {
            controller.setVisibility(VISIBLE);
            removeCallbacks(hideController);
            postDelayed(hideController, CONTROLLER_TIMEOUT_MS);
        }
    }

    /**
     * Handles the media play, pause and play/pause keys; returns false for other keys or without
     * a player.
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (player == null || (keyCode != KeyEvent.KEYCODE_MEDIA_PLAY && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE
                && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            player.setPlayWhenReady(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY
                    || (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && !player.getPlayWhenReady()));
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector != null && gestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(updateProgress);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(updateProgress);
        removeCallbacks(hideController);
    }

    private void broadcastOnClick(int id, final String action) {
        findViewById(id).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                getContext().sendBroadcast(new Intent(action));
            }
        });
    }

    /** m:ss, or h:mm:ss from an hour on. */
    private static String formatTime(long timeMs) {
        long seconds = timeMs == C.TIME_UNSET ? 0 : timeMs / 1000;
        long hours = seconds / 3600;
        return hours > 0 ? String.format("%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60)
                : String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
