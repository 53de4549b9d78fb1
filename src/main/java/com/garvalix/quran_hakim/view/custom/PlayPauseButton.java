package com.garvalix.quran_hakim.view.custom;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

/**
 * An image button that remembers whether it shows the playing state; callers set the image.
 */
public class PlayPauseButton extends AppCompatImageButton {

    private boolean playing;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
