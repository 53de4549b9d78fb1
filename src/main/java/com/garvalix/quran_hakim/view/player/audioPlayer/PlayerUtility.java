/*
 * Builds an explicit Intent to AudioPlayerService with a given action, as the notification's
 * action buttons use.
 */
package com.garvalix.quran_hakim.view.player.audioPlayer;

import android.content.Context;
import android.content.Intent;

public class PlayerUtility {
    public static Intent getAudioIntent(Context context, String action) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction(action);
        return intent;
    }
}
