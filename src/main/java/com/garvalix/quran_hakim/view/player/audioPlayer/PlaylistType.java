/*
 * Integer codes for a playlist kind, with -1 for unspecified.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

public @interface PlaylistType {
    int SURA_LIST = 0;
    int DOWNLOADED_LIST = 1;
    int UNSPECIFIED = -1;
}
