/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Plays one ExtractorMediaSource through the platform's MediaPlayer, which does the loading,
 * decoding and rendering. Use it from the main thread; its listeners are called there.
 */
public final class SimpleExoPlayer implements ExoPlayer, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private ExtractorMediaSource source;
    private SurfaceHolder display;
    private int playbackState = STATE_IDLE;
    private boolean loading;
    private boolean playWhenReady;
    private boolean prepared;
    private boolean localFile;
    private int bufferedPercent;
    /** Where to go once prepared, or C.TIME_UNSET for the start. */
    private long pendingPosition = C.TIME_UNSET;

    SimpleExoPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Not used: the MediaPlayer reports no renderer events. */
    public void setAudioDebugListener(AudioRendererEventListener listener) {
    }

    /** Not used: the MediaPlayer reports no renderer events. */
    public void setVideoDebugListener(VideoRendererEventListener listener) {
    }

    /** Not used: the MediaPlayer reports no metadata. */
    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    /** Stand-in only: where video is shown, or null for nowhere. */
    public void setVideoSurfaceHolder(SurfaceHolder holder) {
        display = holder;
        if (source != null) {
            showDisplay();
        }
    }

    /**
     * Starts loading the source. Without resetPosition, playback starts at a position set by
     * seekTo beforehand, else where the previous source was. resetState has no use here.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) {
            pendingPosition = C.TIME_UNSET;
        } else if (prepared && pendingPosition == C.TIME_UNSET) {
            pendingPosition = mediaPlayer.getCurrentPosition();
        }
        source = (ExtractorMediaSource) mediaSource;
        String scheme = source.getUri().getScheme();
        localFile = scheme == null || "file".equals(scheme);
        prepared = false;
        bufferedPercent = 0;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(context, source.getUri());
        } catch (IOException e) {
            fail(e);
            return;
        }
        showDisplay();
        mediaPlayer.prepareAsync();
        setLoading(true);
        setPlaybackState(STATE_BUFFERING);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        seekTo(0, positionMs);
    }

    /** There is only window 0. Before the source is prepared the seek waits for it. */
    public void seekTo(int windowIndex, long positionMs) {
        if (!prepared) {
            pendingPosition = positionMs;
            return;
        }
        mediaPlayer.seekTo((int) positionMs);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) {
                mediaPlayer.start();
            }
            setPlaybackState(STATE_READY);
        }
    }

    /** In milliseconds, or C.TIME_UNSET while unknown. */
    public long getDuration() {
        int duration = prepared ? mediaPlayer.getDuration() : -1;
        return duration < 0 ? C.TIME_UNSET : duration;
    }

    public long getCurrentPosition() {
        if (prepared) {
            return mediaPlayer.getCurrentPosition();
        }
        return pendingPosition == C.TIME_UNSET ? 0 : pendingPosition;
    }

    /** A local file counts as fully buffered. */
    public long getBufferedPosition() {
        long duration = getDuration();
        if (duration == C.TIME_UNSET) {
            return 0;
        }
        return localFile ? duration : duration * bufferedPercent / 100;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public boolean isLoading() {
        return loading;
    }

    public int getCurrentWindowIndex() {
        return 0;
    }

    public boolean isCurrentWindowSeekable() {
        return prepared;
    }

    public void release() {
        source = null;
        prepared = false;
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        if (pendingPosition != C.TIME_UNSET) {
            mp.seekTo((int) pendingPosition);
            pendingPosition = C.TIME_UNSET;
        }
        if (playWhenReady) {
            mp.start();
        }
        setLoading(false);
        setPlaybackState(STATE_READY);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail(new IOException("MediaPlayer error " + what + " (" + extra + ")"));
        return true;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        setPlaybackState(STATE_ENDED);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferedPercent = percent;
    }

    /** A MediaPlayer only takes a surface that exists. */
    private void showDisplay() {
        Surface surface = display == null ? null : display.getSurface();
        mediaPlayer.setDisplay(surface != null && surface.isValid() ? display : null);
    }

    private void fail(IOException error) {
        prepared = false;
        source.notifyLoadError(error);
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (EventListener listener : listeners) {
            listener.onPlayerError(exception);
        }
        setLoading(false);
        setPlaybackState(STATE_IDLE);
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void setPlaybackState(int playbackState) {
        if (this.playbackState != playbackState) {
            this.playbackState = playbackState;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, playbackState);
            }
        }
    }
}
