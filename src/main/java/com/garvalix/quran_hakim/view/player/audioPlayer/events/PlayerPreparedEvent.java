/*
 * Immutable holder pairing a Sura with an int duration. Both are fixed at construction, and the
 * constructor applies no checks to either value.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer.events;

import com.garvalix.quran_hakim.model.local.entity.Sura;

public class PlayerPreparedEvent {

    final Sura sura;
    final int duration;

    public PlayerPreparedEvent(Sura sura, int duration) {
        this.sura = sura;
        this.duration = duration;
    }

    public Sura getSura() {
        return sura;
    }

    public int getDuration() {
        return duration;
    }

}
