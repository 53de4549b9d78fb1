/*
 * Field-less marker type; instances differ only by their class.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer.events;

public class UpdateUiAsPlayingEvent {

}
