/*
 * Immutable holder for one Sura, set in the constructor and read back through getSura.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer.events;

import com.garvalix.quran_hakim.model.local.entity.Sura;

public class PlayerOnPreparingEvent {

    final Sura sura;

    public PlayerOnPreparingEvent(Sura sura) {
        this.sura = sura;
    }

    public Sura getSura() {
        return sura;
    }

}
