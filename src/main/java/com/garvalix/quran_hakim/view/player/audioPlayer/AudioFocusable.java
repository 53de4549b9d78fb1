/*
 * Callbacks for gaining or losing audio focus, with a flag saying whether ducking is allowed on
 * loss.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

public interface AudioFocusable {

    void onGainedAudioFocus();

    void onLostAudioFocus(boolean canDuck);
}
