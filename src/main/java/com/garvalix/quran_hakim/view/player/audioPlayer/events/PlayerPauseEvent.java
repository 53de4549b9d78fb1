/*
 * Field-less marker type; only its class carries any meaning.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer.events;

public class PlayerPauseEvent {

}
