/*
 * Connects Android audio focus to an AudioFocusable. requestFocus registers this object as the
 * focus listener for the music stream. The system then calls onAudioFocusChange, which maps each
 * change onto the focusable's gain or loss callback. abandonFocus unregisters the listener.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons music audio focus and forwards focus changes to the AudioFocusable.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {

    private AudioManager audioManager;
    private AudioFocusable focusable;

    public AudioFocusHelper(Context context, AudioFocusable focusable) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    /**
     * True when the focus is granted.
     */
    public boolean requestFocus() {
        return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    /**
     * True when the focus is given up.
     */
    public boolean abandonFocus() {
        return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Permanent and transient losses both pass false. Only a loss that allows ducking passes
        // true, and any value not listed here is ignored.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusable.onGainedAudioFocus();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusable.onLostAudioFocus(false);
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusable.onLostAudioFocus(true);
                break;
        }
    }
}
