/* Small stand-in for ExoPlayer r2.1, written for this project because that release is not served
 * from any registry; only the members the app calls. */
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * A fatal playback error, from the source (loading) or from a renderer.
 */
public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;

    /** TYPE_SOURCE or TYPE_RENDERER. */
    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    /** Only for TYPE_SOURCE. */
    public IOException getSourceException() {
        return (IOException) getCause();
    }

    /** Only for TYPE_RENDERER. */
    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
